// Stand-in for the Stripe Android SDK (not available here): a small working replacement with
// only the members the app calls.
package com.stripe.android.model;

import java.util.Calendar;

/** A payment card as the user typed it. */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /**
     * True when the number (spaces and hyphens removed: 12 to 19 digits passing the Luhn check),
     * the expiry (month 1-12, year of 2 or 4 digits, not before the current month) and the CVC
     * (3 or 4 digits) are all valid.
     */
    public boolean validateCard() {
        return isValidNumber() && isValidExpiry() && isValidCvc();
    }

    private boolean isValidNumber() {
        if (number == null) {
            return false;
        }
        String digits = number.replace(" ", "").replace("-", "");
        if (digits.length() < 12 || digits.length() > 19 || !digits.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    private boolean isValidExpiry() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        int year;
        if (expYear >= 0 && expYear <= 99) {
            year = 2000 + expYear;
        } else if (expYear >= 1000 && expYear <= 9999) {
            year = expYear;
        } else {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && expMonth >= currentMonth);
    }

    private boolean isValidCvc() {
        return cvc != null && cvc.trim().matches("[0-9]{3,4}");
    }
}
