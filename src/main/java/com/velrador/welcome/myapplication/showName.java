/*
 * Splash screen built on AwesomeSplash: initSplash sets a circular reveal, a bouncing logo and an
 * empty title, and once the animations end animationsFinished picks the first real screen from the
 * stored accounts and preferences, then finishes the splash.
 */
package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;

import com.daimajia.androidanimations.library.Techniques;
import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

import java.util.ArrayList;

public class showName extends AwesomeSplash {

    @Override
    public void initSplash(ConfigSplash configSplash) {

        //Customize Circular Reveal
        configSplash.setBackgroundColor(R.color.light_blue);
        // The reveal runs for 800 ms and the logo animation for 1600 ms.
        configSplash.setAnimCircularRevealDuration(800); //int ms
        configSplash.setRevealFlagX(1);
        configSplash.setRevealFlagY(1);

        //Customize Logo
        configSplash.setLogoSplash(R.drawable.launcher_png);
        configSplash.setAnimLogoSplashDuration(1600); //int ms
        configSplash.setAnimLogoSplashTechnique(Techniques.BounceInDown);

        //Customize Title
        configSplash.setTitleSplash("");
        configSplash.setTitleTextColor(R.color.white);
        configSplash.setTitleTextSize(30f);
        // With the title set empty and its animation at 0 ms, no title text appears.
        configSplash.setAnimTitleDuration(0);
        configSplash.setAnimTitleTechnique(Techniques.Bounce);
    }

    @Override
    public void animationsFinished(){
        // The database and preferences are read off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqliteManager sqliteManager = new sqliteManager(showName.this);
                ArrayList<loginSqliteTable>arrayList = sqliteManager.getLoginAccounts();
                Intent intent = null;
                sqliteManager.close();
                SharedPreferences sharedPreferences = showName.this.getSharedPreferences("optieagle",MODE_PRIVATE);
                int user_id = sharedPreferences.getInt("SpecialId",-1);
                int not_registered = sharedPreferences.getInt("NotRegister",-1);
                String gender = sharedPreferences.getString("gender","false");
                // Checked in order: no stored accounts opens login_activity; otherwise a saved
                // "NotRegister" with a gender other than "false" opens chooseConnectionList with
                // that gender; otherwise a saved "SpecialId" opens MainActivity; otherwise
                // showLoginUserId. Example: accounts present, NotRegister -1 and SpecialId 7 lead
                // to MainActivity.
                if (arrayList.isEmpty()) {
                    //shows sign up login

                    intent = new Intent(showName.this, login_activity.class);
                }
                else if (not_registered!=-1 && gender!=null &&!gender.equalsIgnoreCase("false")){
                    intent = new Intent(showName.this,chooseConnectionList.class);
                    intent.putExtra("gender",gender);
                }
                else if (user_id!=-1){
                    intent = new Intent(showName.this,MainActivity.class);
                }
                else{
                    intent = new Intent(showName.this,showLoginUserId.class);
                }
                showName.this.startActivity(intent);
                // Finishing the splash keeps Back from returning to it.
                showName.this.finish();

            }
        }).start();
    }

}
