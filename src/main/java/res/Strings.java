package res;

import us.evveno.android.calc.edu.R;

/**
 * String resource ids under the names the code uses.
 */
public class Strings {
    public static final int cancel = R.string.cancel;
    public static final int close = R.string.close;
    public static final int error_title = R.string.error_title;
    public static final int retry = R.string.retry;
    public static final int send_report = R.string.send_report;
    public static final int sending_report = R.string.sending_report;
    public static final int load_as_text_menu = R.string.load_as_text_menu;
    public static final int save_as_text_menu = R.string.save_as_text_menu;
    public static final int save_table_as_csv_menu = R.string.save_table_as_csv_menu;
}
