/*
 * Static helpers that fill one notification row for a given kind of notification. Each one makes
 * its views visible and sets a sentence that starts with the sender's name. Helpers for likes,
 * comments, replies and post mentions also load a thumbnail through
 * linksAddress.cacheGlideOfImages. Those thumbnail helpers read the notification text as
 * comma-separated fields: the first field is the image for likes, comments and replies, the second
 * field is the image for mentions, and the second-to-last field is an owner id for replies. The
 * class keeps no state; the caller picks the helper for each row.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

class manage_notice {


    /**
     * Collapsed, the view shows a bold teaser; expanded, it shows notification_text after a line
     * break. The SparseBooleanArray holds the collapsed flag under key 0, which matches the
     * position argument 0 given to setText.
     */
    static void gain_subtitle(final ExpandableTextView expand_text_view, final String name, final String notification_text){
        expand_text_view.setVisibility(View.VISIBLE);
        final SparseBooleanArray collapsed_status = new SparseBooleanArray();
        collapsed_status.append(0,true);
        expand_text_view.setText(Html.fromHtml(name+ " is connecting with you " + "<span style='color:black;'><b>send... request...accept request...</b></span>"),
                collapsed_status,0);
        expand_text_view.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded){
                    collapsed_status.append(0,false);
                    expand_text_view.setText(Html.fromHtml(name + " is connecting with you " + "<br> " +notification_text),
                            collapsed_status,0);
                }else {
                    // Collapsing calls the plain setText without the state array, and the teaser
                    // here ends with four dots instead of three.
                    expand_text_view.setText(Html.fromHtml(name + " is connecting with you " + "<span style='color:black;'><b>send... request...accept request....</b></span>"));
                }
            }
        });
    }

    static void attach_follow_data(String name, String follow, TextView textView){
        textView.setVisibility(View.VISIBLE);
        textView.setText(name+" "+follow);
    }

    static void attach_likes_data(noticeBeanClass noticeBeanClass, TextView textView, ImageView imageView, Context context){
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(noticeBeanClass.getName()+" likes your post");

        int user_id = linksAddress.getUser_id(context);
        // The first field is the image and the current user's id is its owner. For example,
        // "p1.jpg,42" loads "p1.jpg".
        linksAddress.cacheGlideOfImages(imageView,noticeBeanClass.getNotification_text().split(",")[0],user_id,context);
    }

    static void attach_comment_data(noticeBeanClass noticeBeanClass,TextView textView, ImageView imageView, Context context){
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        textView.setText(noticeBeanClass.getName() + " comment on your post");

        int user_id = linksAddress.getUser_id(context);
        linksAddress.cacheGlideOfImages(imageView,noticeBeanClass.getNotification_text().split(",")[0],user_id,context);
    }

    static void attach_reply_image_comment(noticeBeanClass noticeBeanClass, TextView textView, ImageView imageView, Context context) {
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        textView.setText(noticeBeanClass.getName()+" reply your comment to this photo");
        int user_id = linksAddress.getUser_id(context);

        // For example, "p1.jpg,7,Ann" gives image "p1.jpg" and owner id 7 from the second-to-last
        // field. Fewer than two fields makes the index negative, and a non-numeric id throws
        // NumberFormatException.
        String[] values = noticeBeanClass.getNotification_text().split(",");
        linksAddress.cacheGlideOfImages(imageView,values[0],Integer.parseInt(values[values.length - 2]),context);
    }

    static void attach_reply_image(noticeBeanClass noticeBeanClass, TextView textView, ImageView imageView, Context context) {
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        String subtitle;
        String[] values = noticeBeanClass.getNotification_text().split(",");
        // The match ignores case. For sender "Ann", text "p1.jpg,7,Ann" gives "Ann reply to this
        // photo", while "p1.jpg,7,Bob" gives "Ann reply Bob's comment to this photo".
        if (noticeBeanClass.getName().equalsIgnoreCase(values[values.length - 1])){
            subtitle = noticeBeanClass.getName()+" reply to this photo";
        }else {
            subtitle = noticeBeanClass.getName() + " reply " + values[values.length - 1] +"'s comment to this photo";
        }
        textView.setText(subtitle);

        linksAddress.cacheGlideOfImages(imageView,values[0],Integer.parseInt(values[values.length - 2]),context);
    }

    static void attach_comment_likes(noticeBeanClass noticeBeanClass, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(noticeBeanClass.getName() + " likes your comment");
    }

    /**
     * Uses the same wording as attach_comment_likes, so the row does not show whether a comment or
     * a reply was liked.
     */
    static void attach_reply_likes(noticeBeanClass noticeBeanClass, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(noticeBeanClass.getName()+" likes your comment");
    }

    static void attach_mention_comment(noticeBeanClass noticeBeanClass, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(noticeBeanClass.getName()+" mention you in a comment");
    }

    static void attach_reply_comment_mention(noticeBeanClass noticeBeanClass, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(noticeBeanClass.getName()+" mention you in a reply");
    }

    static void attach_mention_in_image(noticeBeanClass noticeBeanClass, TextView textView, ImageView imageView, Context context) {
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        String mention_in_post = noticeBeanClass.getName() + " mention you in a post";

        String value = noticeBeanClass.getNotification_text();
        String[] values = value.split(",");

        // Mentions take the image from the second field and the owner from the notice's own user
        // id. The text needs at least two comma-separated fields, otherwise values[1] throws.
        linksAddress.cacheGlideOfImages(imageView,values[1],noticeBeanClass.getUser_id(),context);

        textView.setText(mention_in_post);
    }
}
