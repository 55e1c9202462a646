package com.velrador.welcome.myapplication;

/**
 * Maps a relation chosen for the other person to its counterpart from the male side. For example,
 * "Wife" becomes "Husband" and "Mother" becomes "Son".
 */
public class male {
    private String getValue;

    public void setValue(String data) {
        // Matching ignores case. Null or unknown input leaves getValue unchanged, so a new
        // instance returns null and a reused one keeps its previous result.
        if (data != null && data.equalsIgnoreCase("Girlfriend")) {

            getValue = "Boyfriend";
        } else if (data != null && data.equalsIgnoreCase("Friend")) {

            getValue = "Friend";
        } else if (data != null && data.equalsIgnoreCase("Future wife")) {

            getValue = "Future husband";

        } else if (data != null && data.equalsIgnoreCase("BestFriend")) {

            // Symmetric relations such as this one map to themselves.
            getValue = "BestFriend";

        } else if (data != null && data.equalsIgnoreCase("Wife")) {

            getValue = "Husband";

        } else if (data != null && data.equalsIgnoreCase("Teacher")) {

            getValue = "Student";
        } else if (data != null && data.equalsIgnoreCase("Mother")) {

            getValue = "Son";
        } else if (data != null && data.equalsIgnoreCase("Father")) {

            getValue = "Son";
        } else if (data != null && data.equalsIgnoreCase("Uncle")) {

            getValue = "nephew";
        } else if (data != null && data.equalsIgnoreCase("Sister")) {

            getValue = "Brother";
        } else if (data != null && data.equalsIgnoreCase("Business friend")) {

            getValue = "Business Friend";
        } else if (data != null && data.equalsIgnoreCase("Collage friend")) {

            getValue = "Collage friend";

        } else if (data != null && data.equalsIgnoreCase("Aunty")) {

            getValue = "nephew";

        } else if (data != null && data.equalsIgnoreCase("Brother")) {

            getValue = "Brother";

        } else if (data != null && data.equalsIgnoreCase("Boyfriend")) {

            getValue = "Boyfriend";

        } else if (data != null && data.equalsIgnoreCase("Future husband")) {

            getValue = "Future husband";

        } else if (data != null && data.equalsIgnoreCase("Husband")) {

            getValue = "Husband";
        }


    }

    String GetValue() {
        return getValue;
    }
}
