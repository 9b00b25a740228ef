// Stand-in for the licensing library's checker (package ra, outside code). Its server ALWAYS
// refuses: every check answers NOT_LICENSED through the result callback, then tells the screen.
// It holds no key and makes none.
package ra;

import android.content.Context;

public class f_2 {
    /** The key is not used: no server is asked. */
    public f_2(Context context, String key) {
    }

    /** The key the checker is built with: the stand-in has none, it passes the seed on. */
    public static String j(String deviceId, Context context) {
        return deviceId;
    }

    /** Runs a check: the refusal goes to the result callback, its status to the screen. */
    public void g(d_2 screen, c_2 result) {
        p_2 response = new p_2();
        response.a = 1;
        response.k = 23039; // NOT_LICENSED
        result.a(null, response, "NOT_LICENSED");
        screen.a(response.k);
    }
}
