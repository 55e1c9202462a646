package com.velrador.welcome.myapplication;

/**
 * Maps a relation label to the matching label from a female's side, for example "Boyfriend" to
 * "Girlfriend" and "Husband" to "Wife". Labels without a gendered form map to themselves.
 */
public class female {
    private String getValue;

    public void setValue(String value){

        // Matching ignores case. A null or unlisted value leaves the previous result unchanged.
        if(value != null && value.equalsIgnoreCase("Boyfriend")){
            getValue = "Girlfriend";
        }else if(value != null && value.equalsIgnoreCase("Friend")){
            getValue = "Friend";
        }else if(value != null && value.equalsIgnoreCase("Future husband")){
            getValue = "Future wife";
        }else if(value != null && value.equalsIgnoreCase("BestFriend")){
            getValue = "BestFriend";
        }else if(value != null && value.equalsIgnoreCase("Husband")){
            getValue = "Wife";
        }else if(value != null && value.equalsIgnoreCase("Teacher")){
            getValue = "Student";
        }else if(value != null && value.equalsIgnoreCase("Father")){
            // Both parents map to "Daughter", and both "Aunty" and "Uncle" map to "niece". The
            // returned labels keep the exact casing written here.
            getValue = "Daughter";
        }else if(value != null && value.equalsIgnoreCase("Mother")){
            getValue = "Daughter";
        }else if(value != null && value.equalsIgnoreCase("Aunty")){
            getValue = "niece";
        }else if(value != null && value.equalsIgnoreCase("Brother")){
            getValue = "Sister";
        }else if(value != null && value.equalsIgnoreCase("Business friend")){
            getValue = "Business Friend";
        }else if(value != null && value.equalsIgnoreCase("Collage friend")){
            getValue = "Collage friend";
        }else if(value != null && value.equalsIgnoreCase("Uncle")){
            getValue = "niece";
        }else if(value != null && value.equalsIgnoreCase("Sister")){
            getValue = "Sister";
        }else if(value != null && value.equalsIgnoreCase("Girlfriend")){
            getValue = "Girlfriend";
        }else if(value != null && value.equalsIgnoreCase("Future wife")){
            getValue = "Future wife";
        }else if(value != null && value.equalsIgnoreCase("Wife")){
            getValue = "Wife";
        }

    }



    /**
     * Returns null until a listed value has been set.
     */
    String GetValue(){
        return getValue;
    }

}
