/*
 * Maps a relationship label to its reverse label, held in counterpart until read through
 * getCounterpart.
 */
package com.velrador.welcome.myapplication;

public class female {
    /**
     * Null until setValue matches a label; a null or unmatched value leaves it unchanged.
     */
    private String counterpart;

    public void setValue(String value){

        // Labels compare case-insensitively and the first match wins. Several return themselves
        // (Friend, BestFriend, Sister, Girlfriend, Future wife, Wife, Collage friend), and
        // "Business friend" only changes case to "Business Friend".
        if(value != null && value.equalsIgnoreCase("Boyfriend")){
            counterpart = "Girlfriend";
        }else if(value != null && value.equalsIgnoreCase("Friend")){
            counterpart = "Friend";
        }else if(value != null && value.equalsIgnoreCase("Future husband")){
            counterpart = "Future wife";
        }else if(value != null && value.equalsIgnoreCase("BestFriend")){
            counterpart = "BestFriend";
        }else if(value != null && value.equalsIgnoreCase("Husband")){
            counterpart = "Wife";
        }else if(value != null && value.equalsIgnoreCase("Teacher")){
            counterpart = "Student";
        }else if(value != null && value.equalsIgnoreCase("Father")){
            // Father and Mother both give "Daughter"; Aunty and Uncle both give lowercase "niece".
            counterpart = "Daughter";
        }else if(value != null && value.equalsIgnoreCase("Mother")){
            counterpart = "Daughter";
        }else if(value != null && value.equalsIgnoreCase("Aunty")){
            counterpart = "niece";
        }else if(value != null && value.equalsIgnoreCase("Brother")){
            counterpart = "Sister";
        }else if(value != null && value.equalsIgnoreCase("Business friend")){
            counterpart = "Business Friend";
        }else if(value != null && value.equalsIgnoreCase("Collage friend")){
            counterpart = "Collage friend";
        }else if(value != null && value.equalsIgnoreCase("Uncle")){
            counterpart = "niece";
        }else if(value != null && value.equalsIgnoreCase("Sister")){
            counterpart = "Sister";
        }else if(value != null && value.equalsIgnoreCase("Girlfriend")){
            counterpart = "Girlfriend";
        }else if(value != null && value.equalsIgnoreCase("Future wife")){
            counterpart = "Future wife";
        }else if(value != null && value.equalsIgnoreCase("Wife")){
            counterpart = "Wife";
        }

    }



    /**
     * Package-private; returns whatever the last matching setValue stored.
     */
    String getCounterpart(){
        return counterpart;
    }

}
