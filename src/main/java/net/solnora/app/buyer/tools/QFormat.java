package net.solnora.app.buyer.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class QFormat {

    private static final String[] MONTHS = {"Januari", "Februari", "Maret", "April", "Mei", "Juni",
            "Juli", "Agustus", "September", "Oktober", "November", "Desember"};

    /**
     * Rupiah with its symbol and two decimals: 15000 gives "Rp 15.000,00".
     */
    public static String rupiah(double value) {
        return "Rp " + format("#,##0.00", value);
    }

    /**
     * Rupiah with no symbol and no trailing zeros: 15000 gives "15.000", 1.5 gives "1,5".
     */
    public static String rupiahNSNZ(double value) {
        return format("#,##0.##", value);
    }

    public static String toLower(String text) {
        return text.toLowerCase(Locale.getDefault());
    }

    /**
     * The month's name for its two-digit number: "03" gives "Maret". Anything else gives "".
     */
    public static String getMonth(String month) {
        try {
            return MONTHS[Integer.parseInt(month) - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String format(String pattern, double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat(pattern, symbols).format(value);
    }
}
