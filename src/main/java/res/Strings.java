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
    public static final int min_required = R.string.min_required;
    public static final int max_required = R.string.max_required;
    public static final int invalid_number = R.string.invalid_number;
    public static final int max_not_greater = R.string.max_not_greater;
    public static final int load_as_text_menu = R.string.load_as_text_menu;
    public static final int save_as_text_menu = R.string.save_as_text_menu;
    public static final int save_table_as_csv_menu = R.string.save_table_as_csv_menu;
}
