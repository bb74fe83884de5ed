// Stand-in for the push backend client's callback (not served by any registry): only the members this app calls.
package net.api.client.callback;

public interface TopicUnregisteredCallback {

    void onSuccess();

    void onError(String errorMessage);
}
