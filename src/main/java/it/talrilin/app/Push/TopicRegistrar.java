/*
 * Subscribes this device to push topics on the app's backend through PushClient, and removes it
 * again. register runs three asynchronous steps in a chain: it fetches the Firebase instance
 * token, sends it to the backend keyed by the Android ID, and, only after that succeeds, registers
 * the given categories. unregister sends the categories for removal without touching the token.
 * Every outcome is only logged, and nothing is retried.
 */
package it.talrilin.app.Push;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import it.talrilin.app.common.AppUtils;

import net.api.client.PushClient;
import net.api.client.callback.TokenSentCallback;
import net.api.client.callback.TopicRegisteredCallback;
import net.api.client.callback.TopicUnregisteredCallback;

import org.json.JSONArray;

public class TopicRegistrar{

    /**
     * Used by register and its callbacks, which can run long after register returns; unregister
     * uses its own argument instead.
     */
    private Context context;

    public TopicRegistrar(Context context){
        this.context = context;
    }

    public void register(JSONArray categories){
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // Only a success listener is attached, so a failed token fetch ends the chain with
                // no log entry. A null token stops the chain before the backend is contacted.
                String mToken = instanceIdResult.getToken();
                if(mToken != null){
                    PushClient.sendToken(context, new TokenSentCallback() {
                        @Override
                        public void onSuccess() {
                            // Nesting this call inside the token callback makes topic registration
                            // wait for a successful token upload; a token error skips it.
                            PushClient.registerTopics(context, new TopicRegisteredCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("PUSH","Topic registered");
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    Log.e("Error topic registered",errorMessage);
                                }
                            }, AppUtils.getAndroidId(context), categories);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            Log.e("Error token sent",errorMessage);
                        }
                    }, AppUtils.getAndroidId(context),mToken);
                }
            }
        });
    }

    /**
     * The context argument, not the field, is used both for the request and for reading the
     * Android ID.
     */
    public void unregister(Context context, JSONArray categories){
        PushClient.unregisterTopics(context, new TopicUnregisteredCallback() {
            @Override
            public void onSuccess() {
                Log.d("PUSH","Topic unregistered");
            }

            @Override
            public void onError(String errorMessage) {
                Log.e("Error unregister",errorMessage);
            }

        }, AppUtils.getAndroidId(context), categories);
    }
}
