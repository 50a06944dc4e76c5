/*
 * Wraps the Firebase Realtime Database root reference for user and prize data. writeUser fetches
 * the messaging token before saving the user record, addUserToWinList appends a winner inside a
 * transaction, and the two picture methods read a URL and load it with Glide, resizing the view's
 * height to the image's aspect ratio. Prize nodes are keyed by the lowercased English three-letter
 * month from getCurrentMonth, so within one month the winner list and the picture come from the
 * same node. Every read is single-shot and its result arrives later on a callback.
 */
package com.alvarex.game.flipcard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.model.PrizeDetails;
import com.alvarex.game.flipcard.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatabaseUtils {

    /**
     * Root reference, created once in the constructor; every path in this class is built from it.
     */
    private DatabaseReference dbRef;
    private final String TAG = "Flipcard#DatabaseUtils";

    public DatabaseUtils() {
        dbRef = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Fetches the FCM instance token first and saves the user with it. If the token fetch fails or
     * the token is empty, nothing is written and "Save Failed!" is shown.
     */
    public void writeUser(final User user, final Context context, final boolean callNewActivity, final Intent intent) {
        // Asynchronous; the user is saved only inside this callback, after the token arrives.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            if(context != null){
                                Toast.makeText(context, "Save Failed!", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String token = task.getResult().getToken();
                        if (!TextUtils.isEmpty(token)) {
                            // The token is set on the user object before the write, so the stored
                            // record carries it.
                            user.setNotifyToken(token);
                            // setValue replaces the whole users/<userId> node with the object's
                            // fields.
                            dbRef.child("users").child(user.getUserId()).setValue(user)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            // Also called on failure, which the failure listener shows.
                                            if (!task.isSuccessful()) {
                                                return;
                                            }
                                            if(context != null){
                                                Toast.makeText(context, "Saved Successfully!", Toast.LENGTH_SHORT).show();
                                            }

                                            // When callNewActivity is true, context must be an
                                            // Activity: the intent is started and the current
                                            // screen finished, so going back does not return to
                                            // it.
                                            if(callNewActivity){
                                                ((Activity)context).startActivity(intent);
                                                ((Activity)context).finish();
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    if(context != null){
                                        Toast.makeText(context, "Save Failed!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else if(context != null){
                            Toast.makeText(context, "Save Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The three-letter English month name, whatever the device's language. For example, March gives
     * "Mar", which callers lowercase to "mar".
     */
    private String getCurrentMonth() {
        SimpleDateFormat monthDate = new SimpleDateFormat("MMM", Locale.ENGLISH);
        // Calendar.getInstance uses the device clock and default time zone, so the month key
        // changes at local midnight.
        Calendar gregorianCalendar = Calendar.getInstance();
        gregorianCalendar.setTime(new Date());
        return monthDate.format(gregorianCalendar.getTime());
    }

    /**
     * Adds userId to prize/<current month>/<prizeName> inside a transaction, so concurrent winners
     * cannot push the list past maxWinners.
     */
    public void addUserToWinList(final String userId, String prizeName) {

        // Path prize/<month>/<prizeName>, for example prize/mar/<prizeName> in March.
        final DatabaseReference prizeDBRef = dbRef.child("prize")
                .child(getCurrentMonth().toLowerCase()).child(prizeName);

        // doTransaction may run several times, again whenever the server value differs from the
        // local guess, so it must compute only from mutableData.
        prizeDBRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                PrizeDetails prizeDetails = mutableData.getValue(PrizeDetails.class);

                // The first run may see no locally cached data; the server value triggers a retry
                if (prizeDetails == null) {
                    return Transaction.success(mutableData);
                }

                // A winner list that was never written reads back as null, so an empty list is put
                // in before the size check.
                if (prizeDetails.getWinnersIdList() == null) {
                    prizeDetails.setWinnersIdList(new ArrayList<String>());
                }

                // With maxWinners 3 and two ids stored, the user becomes the third; with three
                // stored the list is left as is. The id is not checked against existing entries,
                // so a repeat call while room remains adds it again.
                if (prizeDetails.getWinnersIdList().size() < prizeDetails.getMaxWinners()) {
                    prizeDetails.getWinnersIdList().add(userId);
                }

                // Written back even when unchanged, so a full list commits with the same content.
                mutableData.setValue(prizeDetails);

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // The committed flag is not read, so a full list and a successful add look the
                // same to the caller.
                if (databaseError != null) {
                    Log.e(TAG,"Error in trasaction in addwinner with error "+databaseError.getMessage());
                }
            }
        });
    }

    /**
     * Always returns null. The image is loaded asynchronously into imgView when dev/prizepic
     * arrives; without one, imgView keeps what it shows.
     */
    public String getMonthlyPrizeUrl(final Context context, final ImageView imgView) {
        // Single read of dev/prizepic; the listener is removed after the first result.
        dbRef.child("dev/prizepic").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String imgUrl = dataSnapshot.getValue(String.class);
                if (imgUrl == null) {
                    return;
                }
                Uri downloadUrl = Uri.parse(imgUrl);

                // The launcher icon shows while loading, and DiskCacheStrategy.SOURCE caches the
                // downloaded original rather than resized copies.
                Glide.with(context)
                        .load(downloadUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .listener(new RequestListener<Uri, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // into(ImageView) gives a GlideDrawableImageViewTarget for
                                // drawable loads, which makes this cast hold here.
                                GlideDrawableImageViewTarget imageViewTarget = (GlideDrawableImageViewTarget) target;
                                ImageView targetView = imageViewTarget.getView();
                                int targetWidth = targetView.getMeasuredWidth();
                                // compute the height based on image aspect ratio
                                int height = (targetWidth * resource.getIntrinsicHeight()) / resource.getIntrinsicWidth();
                                // change imageview layout params
                                if (targetView.getLayoutParams().height != height) {
                                    targetView.getLayoutParams().height = height;
                                    targetView.requestLayout();
                                }
                                // false lets Glide still place the drawable into the view itself.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // false leaves failure handling to Glide.
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgView);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return null;
    }

    /**
     * Reads the same prize node as addUserToWinList. If the node or its picture is missing, the view
     * keeps whatever it shows now.
     */
    public void showPrizePicture(final Context context, String prizeName, final ImageView imageView) {
        // Single read, so a later change to the prize node does not reload the picture.
        dbRef.child("prize").child(getCurrentMonth().toLowerCase()).child(prizeName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        PrizeDetails prizeDetails = dataSnapshot.getValue(PrizeDetails.class);

                        if (prizeDetails != null && prizeDetails.getPrizePictureURL() != null) {
                            String imgUrl = prizeDetails.getPrizePictureURL();
                            Uri downloadUrl = Uri.parse(imgUrl);

                            // Loaded and resized the same way as in getMonthlyPrizeUrl.
                            Glide.with(context)
                                    .load(downloadUrl)
                                    .placeholder(R.mipmap.ic_launcher)
                                    .listener(new RequestListener<Uri, GlideDrawable>() {
                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            GlideDrawableImageViewTarget imageViewTarget = (GlideDrawableImageViewTarget) target;
                                            ImageView targetView = imageViewTarget.getView();
                                            int targetWidth = targetView.getMeasuredWidth();
                                            // compute the height based on image aspect ratio
                                            int height = (targetWidth * resource.getIntrinsicHeight()) / resource.getIntrinsicWidth();
                                            // change imageview layout params
                                            if (targetView.getLayoutParams().height != height) {
                                                targetView.getLayoutParams().height = height;
                                                targetView.requestLayout();
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }


    /**
     * Reads lastWinner once as one string and shows it after a fixed label, so a stored "A, B"
     * becomes "Last Month Winner(s): A, B".
     */
    public void setLastMonthWinners(final Context context, final TextView tvTarget) {
        dbRef.child("lastWinner").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Null if lastWinner is absent, in which case the text stays as it is.
                String lastWinners = dataSnapshot.getValue(String.class);

                if (lastWinners != null) {
                    tvTarget.setText("Last Month Winner(s): "+lastWinners);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
