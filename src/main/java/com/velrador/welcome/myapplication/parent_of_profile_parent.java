package com.velrador.welcome.myapplication;

public class parent_of_profile_parent {

    /**
     * Position -1 tells load_manage_of_data to add the photo view without hiding anything. An
     * image_id that is not numeric after trimming throws NumberFormatException.
     */
    static void methodsOfPhotoOrVideoView(String body,String image_id,int uploaded_id,parent_of_profile parent_of_profile){
        parent_of_profile.load_manage_of_data(body,Integer.parseInt(image_id.trim()),uploaded_id,-1);
        // Clearing the arguments makes a later onCreateView take the no-bundle path, so it does
        // not push a profile screen again.
        parent_of_profile.setArguments(null);

    }

}
