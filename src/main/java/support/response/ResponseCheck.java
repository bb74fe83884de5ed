package support.response;

import java.util.Map;

/**
 * Reads the outcome of a RequestSender reply.
 */
public class ResponseCheck {

    /**
     * True when "result" is 1 or true. A null or empty reply counts as success only when
     * emptyIsSuccess is set.
     */
    public static boolean isSuccess(Map<String, Object> response, boolean emptyIsSuccess) {
        if (response == null || response.isEmpty()) {
            return emptyIsSuccess;
        }
        Object result = response.get("result");
        return Integer.valueOf(1).equals(result) || Boolean.TRUE.equals(result);
    }
}
