/*
 * Maps a relationship label, ignoring case, to the label for the other side when that side is
 * male; for example "Wife" gives "Husband" and "Teacher" gives "Student". setValue stores the
 * result and getCounterpart reads it, so setValue must be called first.
 */
package com.velrador.welcome.myapplication;

public class male {
    private String counterpart;

    public void setValue(String data) {
        // Matching ignores case. Null or unknown input leaves counterpart unchanged, so a new
        // instance returns null and a reused one keeps its previous result.
        if (data != null && data.equalsIgnoreCase("Girlfriend")) {

            counterpart = "Boyfriend";
        } else if (data != null && data.equalsIgnoreCase("Friend")) {

            counterpart = "Friend";
        } else if (data != null && data.equalsIgnoreCase("Future wife")) {

            counterpart = "Future husband";

        } else if (data != null && data.equalsIgnoreCase("BestFriend")) {

            counterpart = "BestFriend";

        } else if (data != null && data.equalsIgnoreCase("Wife")) {

            counterpart = "Husband";

        } else if (data != null && data.equalsIgnoreCase("Teacher")) {

            counterpart = "Student";
        } else if (data != null && data.equalsIgnoreCase("Mother")) {

            // Several inputs share an output: Mother and Father both give "Son", and Uncle and
            // Aunty both give "nephew".
            counterpart = "Son";
        } else if (data != null && data.equalsIgnoreCase("Father")) {

            counterpart = "Son";
        } else if (data != null && data.equalsIgnoreCase("Uncle")) {

            counterpart = "nephew";
        } else if (data != null && data.equalsIgnoreCase("Sister")) {

            counterpart = "Brother";
        } else if (data != null && data.equalsIgnoreCase("Business friend")) {

            counterpart = "Business Friend";
        } else if (data != null && data.equalsIgnoreCase("Collage friend")) {

            // Outputs keep the exact spelling and case shown, such as lower-case "nephew" and
            // "Collage friend", so callers comparing results must match them.
            counterpart = "Collage friend";

        } else if (data != null && data.equalsIgnoreCase("Aunty")) {

            counterpart = "nephew";

        } else if (data != null && data.equalsIgnoreCase("Brother")) {

            // Labels that are already male, such as Brother, Boyfriend and Husband, map to
            // themselves.
            counterpart = "Brother";

        } else if (data != null && data.equalsIgnoreCase("Boyfriend")) {

            counterpart = "Boyfriend";

        } else if (data != null && data.equalsIgnoreCase("Future husband")) {

            counterpart = "Future husband";

        } else if (data != null && data.equalsIgnoreCase("Husband")) {

            counterpart = "Husband";
        }


    }

    /**
     * Package-private; returns null until a recognised label has been set.
     */
    String getCounterpart() {
        return counterpart;
    }
}
