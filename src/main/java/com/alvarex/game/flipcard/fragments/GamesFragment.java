/*
 * Runs a four-card flip game with a timed quiz behind each card. A card tap that has energy left
 * counts the click, then starts a background fetch of prize info and the level's questions. When
 * the fetch is done the card flips through two animations to a random ace and a quiz popup opens;
 * the answer either continues the round or ends it. Energy, gems, level, attempt count and the
 * refill end time are kept through PreferenceUtils, and any preference change redraws the counters
 * through initUI. Card open state, the flipping card's index and the face to show are static
 * fields that the animation callbacks share.
 */
package com.alvarex.game.flipcard.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.alvarex.game.flipcard.Energy;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.model.Prize;
import com.alvarex.game.flipcard.model.Question;
import com.alvarex.game.flipcard.utils.DatabaseUtils;
import com.alvarex.game.flipcard.utils.NetworkUtils;
import com.alvarex.game.flipcard.utils.NotificationUtils;
import com.alvarex.game.flipcard.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Listens to both flip animations and to every default shared preference key, so a single
 * onAnimationEnd and a single onSharedPreferenceChanged handle events from all four cards and all
 * keys.
 */
public class GamesFragment extends Fragment implements Animation.AnimationListener, SharedPreferences.OnSharedPreferenceChangeListener{

    private static final String TAG = "FLIP#GAMEFRAG";
    private View rootView;
    private TextView mEnergyTextView = null;
    private TextView mRemainingTimeTextView = null;
    private TextView mRemainingGemsTextView = null;
    private Button mPlayAgainButton = null;
    private long elapsedTime = 0;
    /**
     * Cards tapped in the current round. It reaches 4 on the fourth correct answer, which
     * completes a level, and a wrong answer or a timeout sets it back to 0. After recreation it is
     * rebuilt from the size of wonPrizes.
     */
    private int cardsOpened = 0;
    /**
     * Total card taps in this fragment instance, never reset; showInterstitialAd compares it with
     * lastShownAt to space ads apart.
     */
    private int numOfClicks = 0;
    /**
     * Value of numOfClicks when an ad was last shown; with numOfClicks at 7 and lastShownAt at 4
     * the gap of 3 allows the next ad.
     */
    private int lastShownAt = 0;

    private InterstitialAd mInterstitialAd =null;
    /**
     * First half of the flip; when it ends, onAnimationEnd swaps the card image and starts the
     * second half.
     */
    private Animation openingAnimation;
    /**
     * Second half of the flip; when it ends, the card's entry in cardClosed is toggled.
     */
    private Animation closingAnimation;
    private Context context;
    private List<String> openedCardsFace;
    /**
     * Questions for the current level, indexed by card position 0 to 3. They are filled on a
     * background thread by FetchPrizeAsync, and a null or empty list triggers a new fetch.
     * resetCards sets it to null, so the next round fetches questions for the level stored at that
     * time.
     */
    private List<Question> questionSet;
    /**
     * The quiz popup last shown; both the timeout runnable and the option handlers dismiss it.
     */
    private PopupWindow mPopupWindow;
    /**
     * Countdown that drives the refill timer text; each startCountDownTimer call replaces it, and
     * onDestroy cancels it.
     */
    private CountDownTimer cdtTimer;


    /**
     * Static, so every fragment instance in the process shares it. True means the card at that
     * index shows its back. The closing animation toggles it, onSaveInstanceState saves it, and
     * resetCards sets every entry back to true.
     */
    private static boolean[] cardClosed = {true, true, true, true};
    /**
     * Index in mCardImages of the card tapped last; onAnimationEnd reads it, so only one flip at a
     * time is tracked.
     */
    private static int hitCardIndex = -1;
    /**
     * Drawable id of the ace that startQuizWindow picks at random; it is drawn when the opening
     * animation ends and stays -1 until the first quiz.
     */
    private static int idOfCardToBeShown = -1;
    /**
     * True while a refill countdown is live; startTimer checks it so that it does not store a new
     * end time or schedule a second notification.
     */
    private static boolean sTimerRunning = false;




    /**
     * The four card views in layout order; a card's position here is also its index in cardClosed
     * and questionSet.
     */
    List<ImageView> mCardImages;

    private DatabaseUtils dbUtils;
    private FirebaseAuth mAuth;

    private ProgressBar serverCheckProgressBar;
    private ImageView timerImageView;

    /**
     * Prizes collected in the round; showWinnings credits and clears them, and their count
     * restores cardsOpened after recreation.
     */
    private ArrayList<Prize> wonPrizes;
    AlertDialog prizeAlertDialog;
    /**
     * Maps keys made of "level" plus a level number to a string that showPrizeWinningDialog parses
     * as the prize image Uri; it is loaded once by FetchPrizeAsync.
     */
    Map<String, String> prizeInfo;
    /**
     * Inflates the layout without attaching it to a parent and keeps the host activity as context
     * before wiring the views. context must be set first, because initComponents reads preferences
     * and builds the ad with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.game_tab_layout, null);
        context=getActivity();

        initComponents(rootView);

        return rootView;
    }

    /**
     * Registers for preference changes while started, so energy, gem, level or timer values saved
     * anywhere redraw the screen through initUI.
     */
    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Removes the preference listener and stops the countdown. sTimerRunning is cleared so that a
     * later startTimer can store a new end time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (cdtTimer != null) {
            cdtTimer.cancel();
            sTimerRunning = false;
        }
    }

    /**
     * The order of steps matters here. The counter text views and the timer image must be bound
     * before initUI reads into them, and mCardImages must be filled before addOnClickListeners
     * attaches one handler per card. The first interstitial is also requested here.
     */
    private void initComponents(View view) {
        mAuth=FirebaseAuth.getInstance();
        dbUtils = new DatabaseUtils();
        serverCheckProgressBar = view.findViewById(R.id.serverCheckLoadingBar);
        ImageView crownImageView = view.findViewById(R.id.imgLeader);
        crownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showPrizeListings();
            }
        });
        wonPrizes = new ArrayList<>();

        openedCardsFace = new ArrayList<>();
        mEnergyTextView = view.findViewById(R.id.energyTextView);
        mRemainingTimeTextView = view.findViewById(R.id.remainingTImeTextView);
        mRemainingGemsTextView= view.findViewById(R.id.gemsTextView);
        timerImageView = view.findViewById(R.id.timerImageView);

        // Hidden until initUI or startTimer finds a refill end time that is still in the future.
        timerImageView.setVisibility(View.INVISIBLE);


        initUI();

        openingAnimation = AnimationUtils.loadAnimation(context, R.anim.to_middle);
        openingAnimation.setAnimationListener(this);

        closingAnimation = AnimationUtils.loadAnimation(context, R.anim.from_middle);
        closingAnimation.setAnimationListener(this);


        // One interstitial is kept loaded. After each close a new request loads the next one, so
        // isLoaded can be true again at the next showInterstitialAd call.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                super.onAdClosed();
                AdRequest request=new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                mInterstitialAd.loadAd(request);

            }
        });

        // Filled in card1 to card4 order, which fixes each card's index for cardClosed and
        // questionSet.
        mCardImages = new ArrayList<>();

        mCardImages.add(view.findViewById(R.id.card1));
        mCardImages.add(view.findViewById(R.id.card2));
        mCardImages.add(view.findViewById(R.id.card3));
        mCardImages.add(view.findViewById(R.id.card4));

        addOnClickListeners();

        mPlayAgainButton = view.findViewById(R.id.btnPlayAgain);


        // Disables itself at once so a second tap does nothing, clears the board, and may show an
        // ad before the attempt is counted.
        mPlayAgainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);

                resetCards();

                    showInterstitialAd();
                // At level 10 or above the level goes back to 1 with attempt 1; otherwise the
                // attempt count rises by one. For example, level 3 on attempt 2 becomes attempt 3,
                // and completing level 3 after that earns no level prize in showLevelWinningPrize.
                int level = PreferenceUtils.getCurrentLevel(context);
                if(level>=10)
                {
                    PreferenceUtils.setCurrentLevel(context,1);
                    PreferenceUtils.setAttemptCount(context,1);
                }
                else {
                    int newAttemptCount = PreferenceUtils.getAttemptCount(context)+1;
                    PreferenceUtils.setAttemptCount(context,newAttemptCount);
                }

            }
        });

        // Stays hidden and disabled until a round ends.
        mPlayAgainButton.setEnabled(false);
        mPlayAgainButton.setVisibility(View.INVISIBLE);

        TextView tvCurrentLevel = view.findViewById(R.id.tv_currentLevel);
        tvCurrentLevel.setText("Level: "+PreferenceUtils.getCurrentLevel(context));
    }

    /**
     * Shows the monthly prize picture in a borderless dialog. Any earlier listing dialog is
     * dismissed first, so only one stays open. dbUtils.getMonthlyPrizeUrl fills the image view.
     */
    private void showPrizeListings() {

        if(prizeAlertDialog !=null)
            prizeAlertDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = ((Activity)context).findViewById(R.id.layout_root);

        View layout = inflater.inflate(R.layout.monthly_prize, root);
        builder.setView(layout);
        TextView tvWinMessage = layout.findViewById(R.id.tvWinMessage);
        tvWinMessage.setText("Prize for this month.");

        final ImageView prizeImageView = layout.findViewById(R.id.imgPrizePic);

        dbUtils.getMonthlyPrizeUrl(context,prizeImageView);
        prizeAlertDialog = builder.create();
        prizeAlertDialog.setCanceledOnTouchOutside(true);
        prizeAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to run before the dialog adds its content, so it stays ahead of
        // show().
        prizeAlertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        prizeAlertDialog.show();

    }

    /**
     * Shows an ad only when at least three taps have happened since the last one and an ad has
     * loaded. With lastShownAt at 0, two taps show nothing and three taps show the ad and set
     * lastShownAt to 3. An ad that has not loaded yet is skipped, not queued.
     */
    private void showInterstitialAd() {

        if (numOfClicks - lastShownAt >= 3 && mInterstitialAd.isLoaded()) {

            mInterstitialAd.show();
            lastShownAt = numOfClicks;
        }

    }

    /**
     * Redraws the cards from cardClosed after a restore. Closed cards get the back, and open cards
     * get one fixed front image rather than the ace each card showed before.
     */
    private void initCards() {
        for (int i = 0; i < cardClosed.length; i++) {
            if(cardClosed[i]) {
                mCardImages.get(i).setImageResource(R.drawable.card_back);
            }
            else {
                mCardImages.get(i).setImageResource(R.drawable.card_front_d);
            }
        }
    }


    /**
     * Starts a new board: the open count is cleared, all four backs are shown and re-enabled,
     * every card is marked closed, the play-again button is hidden, and the question list is
     * dropped.
     */
    private void resetCards() {
        cardsOpened = 0;

        for (ImageView cardImage : mCardImages) {
            cardImage.setImageResource(R.drawable.card_back);
            cardImage.setEnabled(true);
        }

        for (int i = 0; i < cardClosed.length; i++) {
            cardClosed[i] = true;
        }

        mPlayAgainButton.setEnabled(false);
        mPlayAgainButton.setVisibility(View.INVISIBLE);
        questionSet = null;


    }

    /**
     * Redraws the counters and the refill timer from preferences; it runs at setup and on every
     * preference change. The stored time is an absolute end time in milliseconds, so an end time
     * 90000 ms from now restarts the countdown at 00:01:30. A past end time hides the timer. A
     * value of 0 or less also clears sTimerRunning and writes the raw value into the hidden text.
     */
    private void initUI() {

        mEnergyTextView.setText(PreferenceUtils.getRemainingEnergy(context) + "");
        mRemainingGemsTextView.setText(PreferenceUtils.getRemainingGems(context) + "");
        long endTime = PreferenceUtils.getRemainingTime(context);

        if(endTime>0) {
            long remainingTime = endTime - System.currentTimeMillis();
            if (remainingTime > 0) {
                showTimer();
                startCountDownTimer(remainingTime);

            } else {
                hideTimer();

            }
        }
        else {
            hideTimer();
            sTimerRunning = false;
            mRemainingTimeTextView.setText(endTime+"");
        }
        ((TextView) rootView.findViewById(R.id.tv_currentLevel)).setText("Level: " +
               PreferenceUtils.getCurrentLevel(context));

    }

    private void hideTimer() {
        mRemainingTimeTextView.setVisibility(View.INVISIBLE);
        timerImageView.setVisibility(View.INVISIBLE);
    }

    private void showTimer() {
        mRemainingTimeTextView.setVisibility(View.VISIBLE);
        timerImageView.setVisibility(View.VISIBLE);
    }

    /**
     * A tap with energy left counts the card and the click, disables the card so it can't be used
     * twice in the round, records its index for the animation callbacks, and starts the fetch. The
     * flip and the energy cost come later, in startQuizWindow. With no energy left, the tap starts
     * a two-hour refill timer and offers a refill.
     */
    private void addOnClickListeners() {
        for (final ImageView imageView : mCardImages) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEnergyTextView != null) {


                        if (!isEnergyFinished()) {

                            cardsOpened++;
                            numOfClicks++;
                            imageView.setEnabled(false);

                            //gets id of card in list
                            hitCardIndex = mCardImages.indexOf(imageView);

                            // The return value is ignored; the quiz opens from the task's
                            // onPostExecute.
                            fetchPrize(mCardImages.indexOf(imageView));

                        }
                        else {
                            startTimer(2);
                            energyFinishedError();
                        }
                    } else {
                        Toast.makeText(context, "TextView Not Initialized", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * True when every prize in wonPrizes has card type 1, and also when the list is empty.
     */
    private boolean allAces() {

        for(Prize prizeWon : wonPrizes) {
            if(prizeWon.getCardType() != 1) return false;

        }

        return true;
    }


    /**
     * On the fourth card it shows play again, then either records a grand win and shows its
     * picture when allAces holds, or pays out the winnings. Before the fourth card, a type 1 prize
     * shows a one-prize dialog and play continues. Any other type ends the round, disables the
     * cards and pays out.
     */
    private void checkContinueOrStopPlaying(Prize currentPrize) {

        if(cardsOpened ==4)
        {
            mPlayAgainButton.setVisibility(View.VISIBLE);
            mPlayAgainButton.setEnabled(true);
            if(allAces()) {
                // getCurrentUser must return a signed-in user here, because its uid is read
                // directly.
                dbUtils.addUserToWinList(mAuth.getCurrentUser().getUid(),"grand");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(context.LAYOUT_INFLATER_SERVICE);
                ViewGroup root=((Activity)context).findViewById(R.id.layout_root);

                View layout = inflater.inflate(R.layout.monthly_prize, root);
                builder.setView(layout);

                final ImageView prizeImageView = layout.findViewById(R.id.imgPrizePic);

                dbUtils.showPrizePicture(context,"grand",prizeImageView);

                Dialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();
            }
            else {
                showWinnings();
            }

        }
        else if(currentPrize.getCardType()==1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // For example, quantity 5 with the description "gems" reads "+5 gems".
            String prizeMessage = "+"+currentPrize.getQuantity()+" "+currentPrize.getPrizeDescription();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root=((Activity)context).findViewById(R.id.layout_root);

           View layout = inflater.inflate(R.layout.custom_dialog, root);
            TextView prizeDesc = layout.findViewById(R.id.prizeDescriptionTextView);
            prizeDesc.setText(prizeMessage);
            final ImageView prizeImage = layout.findViewById(R.id.prizeImage);
            // The icon is chosen by substring, gems first; a description that contains neither
            // word keeps the layout's default image.
            if(currentPrize.getPrizeDescription().contains("gems")) {
                prizeImage.setImageResource(R.mipmap.img_gem);
            }
            else if(currentPrize.getPrizeDescription().contains("energy")) {
                prizeImage.setImageResource(R.mipmap.ic_energy_circle);
            }

            builder.setView(layout);
            final Dialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            TextView btnPositive = layout.findViewById(R.id.positiveButton);

            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
        else {
            mPlayAgainButton.setVisibility(View.VISIBLE);
            mPlayAgainButton.setEnabled(true);
            cardsOpened = 0;
            disableCards();

            showWinnings();
        }

    }

    /**
     * Builds one line per prize, such as "+3 energy", and credits gems or energy by a substring of
     * the description, testing gems first; other prizes are only listed. The list is cleared
     * before the dialog opens, so the same prizes cannot be paid twice.
     */
    private void showWinnings() {
        String prizesMessage = "";
        for (Prize currentPrize : wonPrizes) {
            prizesMessage += "+"+currentPrize.getQuantity() + " " + currentPrize.getPrizeDescription() + "\n";

            //add to database
            if (currentPrize.getPrizeDescription().contains("gems")) {
                addGems(currentPrize.getQuantity());
            } else if (currentPrize.getPrizeDescription().contains("energy")) {
                addEnergy(currentPrize.getQuantity());
            }
        }

            wonPrizes.clear();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Prizes Won");
            builder.setMessage("Details of Prizes Won: \n" + prizesMessage);
            builder.setNeutralButton("OK!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();


    }

    private void disableCards() {
        for (ImageView card : mCardImages) {
            card.setEnabled(false);
        }
    }

    /**
     * Takes the energy from the text on screen; reduceEnergy, addEnergy and initUI keep that text
     * in step with preferences.
     */
    private boolean isEnergyFinished() {
        int currentEnergy = Integer.parseInt(mEnergyTextView.getText().toString());
        return currentEnergy <= 0;
    }

    /**
     * Starts a FetchPrizeAsync for the tapped index and returns null at once.
     */
    private Prize fetchPrize(int index) {
        FetchPrizeAsync task = new FetchPrizeAsync(index);
        task.execute();
        return null;
    }

    /**
     * Decrements the shown energy and saves it, which also fires the preference listener. Reaching
     * exactly 0 starts the refill timer: 1 becomes 0 and startTimer(2) runs.
     */
    private void reduceEnergy() {
        Integer currentEnergy = Integer.parseInt(mEnergyTextView.getText().toString());
        currentEnergy--;
        mEnergyTextView.setText(currentEnergy.toString());
        PreferenceUtils.setRemainingEnergy(context, currentEnergy);

        if (currentEnergy == 0) {
            startTimer(2);
        }
    }

    /**
     * Adds to the shown energy and saves the total; for example, 3 shown plus 5 won stores 8.
     */
    private void addEnergy(int energyToBeAdded) {
        Integer currentEnergy = Integer.parseInt(mEnergyTextView.getText().toString());
        currentEnergy += energyToBeAdded;
        mEnergyTextView.setText(currentEnergy.toString());

        //save to shared prefs
        PreferenceUtils.setRemainingEnergy(context, currentEnergy);
    }

    /**
     * The Refill button opens Energy and passes the current gem count as text under the extra
     * "gems".
     */
    private void energyFinishedError() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Energy Finished");
        dialogBuilder.setMessage("Do you want to refill energy?");
        dialogBuilder.setPositiveButton("Refill!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, Energy.class);
                intent.putExtra("gems", mRemainingGemsTextView.getText().toString());

                startActivity(intent);
            }
        });
        dialogBuilder.setNegativeButton("No Thanks!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Adds to the shown gem count and saves the sum: 10 shown plus 2 won stores and shows 12.
     */
    private void addGems(int quantity) {
        int currValue = Integer.parseInt(mRemainingGemsTextView.getText().toString());
        Integer newGemsValue = quantity+currValue;

        PreferenceUtils.setRemainingGems(context, newGemsValue);
        mRemainingGemsTextView.setText(newGemsValue+"");

    }

    /**
     * Turns hours into milliseconds, so 2 gives 2 × 60 × 60 × 1000 = 7200000. Only when no
     * countdown is live does it store now plus that as the end time, show and start the countdown,
     * and schedule a notification for the same delay. While a countdown runs, later calls leave
     * the end time unchanged.
     */
    private void startTimer(long time) {
        long lMillis = time * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        if (!sTimerRunning) {
            Log.i(TAG,"In starting timer for notification");
            PreferenceUtils.setRemainingTime(context, currentTime + lMillis);
            showTimer();
            startCountDownTimer(lMillis);
            NotificationUtils.scheduleNotification(context,lMillis);
        }

        Log.v(TAG, "In Start Timer");
    }

    /**
     * Cancels any earlier countdown so that only one updates the text. The new one ticks every
     * second in hh:mm:ss form, and when it finishes it hides the timer and clears sTimerRunning.
     */
    private void startCountDownTimer(long lMillis) {
        if (cdtTimer != null) cdtTimer.cancel();
        cdtTimer = new CountDownTimer(lMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRemainingTimeTextView.setText(formatMillis(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                Log.v(TAG, "SHow Notification");
                hideTimer();
                sTimerRunning = false;

            }
        }.start();
        sTimerRunning = true;
    }

    /**
     * Subtracts the whole larger units from each smaller one: 3723000 ms is 1 hour, 62 − 60 = 2
     * minutes and 3723 − 3720 = 3 seconds, shown as 01:02:03. Hours do not wrap at 24.
     */
    private String formatMillis(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Completes the flip of the card at hitCardIndex. When the first half ends, the image becomes
     * the chosen ace if the card was closed, or the back if it was open, and the second half
     * starts. When the second half ends, the closed flag is toggled. The flag changes only after
     * the whole flip, so the swap still sees the old state.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

            if (animation == openingAnimation) {
                        if (cardClosed[hitCardIndex]) {
                            mCardImages.get(hitCardIndex).setImageResource(idOfCardToBeShown);

                        } else {
                            mCardImages.get(hitCardIndex).setImageResource(R.drawable.card_back);
                        }
                        ImageView currentCard = mCardImages.get(hitCardIndex);
                        currentCard.clearAnimation();
                        currentCard.setAnimation(closingAnimation);
                        currentCard.startAnimation(closingAnimation);
            } else {
                cardClosed[hitCardIndex] = !cardClosed[hitCardIndex];
            }

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Clears any running animation first, so a card flipped again starts the first half over.
     */
    private void startOpeningAnimation(ImageView currentCard) {
        currentCard.clearAnimation();
        currentCard.setAnimation(openingAnimation);
        currentCard.startAnimation(openingAnimation);
    }

    /**
     * Plays the win or fail sound once and releases the player when playback completes, so each
     * call owns its own short-lived MediaPlayer.
     */
    private void playMusic(boolean isPositive)
    {
        MediaPlayer mp=null;
        if(isPositive)
        {
            mp=MediaPlayer.create(context, R.raw.win);
        }else
        {
            mp=MediaPlayer.create(context, R.raw.fail);
        }

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }


    /**
     * Flips the tapped card to a random ace, spends one energy, and opens a focusable quiz popup
     * for the question at that card's index, with a ten-second limit. A correct answer lets the
     * round go on until the fourth card, which completes and advances the level. A wrong answer or
     * a timeout ends the round. Always returns false.
     */
    private boolean startQuizWindow(final Question question, final int idOfClickedCard) {

        // Created on the main thread that calls this, so the timeout runs there and may touch
        // views.
        final Handler handler = new Handler();
        // Timeout path: if the popup is still showing after ten seconds, it closes it, plays the
        // fail sound and ends the round the same way a wrong answer does.
        final Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Inside Handler");
                if (mPopupWindow.isShowing()) {
                    Log.i(TAG, "[Handler]Popwindow Showing: " + mPopupWindow.isShowing());

                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        Log.i(TAG, "[Handler] Closing window!");

                        mPopupWindow.dismiss();
                        Log.i(TAG, "[Handler] Close successfull");

                        Log.i(TAG, "Time Over!");

                        playMusic(false);
                        cardsOpened=0;
                        disableCards();

                        mPlayAgainButton.setVisibility(View.VISIBLE);
                        mPlayAgainButton.setEnabled(true);

                    }
                }

            }
        };


        // Math.random() times 3, floored, gives 0, 1 or 2 with equal chance; 1 picks heart, 2
        // picks spade and 0 picks diamond.
        int randomNum = (int)Math.floor(Math.random()*3);

        if(randomNum==1) {
            idOfCardToBeShown = R.drawable.ace_of_heart;
        }
        else if(randomNum ==2) {
            idOfCardToBeShown = R.drawable.ace_of_spade;
        }
        else {
            idOfCardToBeShown = R.drawable.ace_of_diamond;

        }


        // idOfCardToBeShown must be set before this point, because onAnimationEnd reads it when
        // the first half finishes.
        startOpeningAnimation(mCardImages.get(idOfClickedCard));
        reduceEnergy();



        //QUIZ ANSWER
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View quizView = inflater.inflate(R.layout.quiz_window, null);
                final ProgressBar timerBar = quizView.findViewById(R.id.pbQuizTimer);

                timerBar.setProgress(0);

                // Button ids in display order; a question may carry at most four options, one per
                // id.
                final int[] optionButtonList = {
                        R.id.btnOption1,
                        R.id.btnOption2,
                        R.id.btnOption3,
                        R.id.btnOption4
                };


                TextView tvQuizQuestion = quizView.findViewById(R.id.tvQuizQuestion);
                tvQuizQuestion.setText(question.getQuestion());

                int i;
                for (i = 0; i < question.getOptions().length; i++) {

                    ((Button) quizView.findViewById(optionButtonList[i])).setText(question.getOptions()[i]);
                    // The option that matches the answer, compared ignoring case, gets its own
                    // background; every other option gets the plain one.
                    if (question.getOptions()[i].equalsIgnoreCase(question.getAnswer())) {
                        Log.i(TAG, "Setting correct answer background");
                        quizView.findViewById(optionButtonList[i]).setBackground(getResources().getDrawable(R.drawable.answer_correct));
                    } else {
                        Log.i(TAG, "Setting wrong answer background");
                        quizView.findViewById(optionButtonList[i]).setBackground(getResources().getDrawable(R.drawable.answer_rectangle));

                    }


                    quizView.findViewById(optionButtonList[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Removes the pending timeout, so an answered quiz is not also handled
                            // as expired.
                            handler.removeCallbacks(dismissRunnable);
                            if (((Button) v).getText().toString().equalsIgnoreCase(question.getAnswer())) {
                                Log.i(TAG, "Correct Answer clicked!");
                                playMusic(true);

                                Log.i(TAG, "Cards Opened: " + cardsOpened);

                                // A wrong answer resets the count to 0 and disables the cards, so
                                // reaching 4 here means all four cards in the round were answered
                                // correctly.
                                if(cardsOpened ==4) {

                                    cardsOpened=0;
                                    disableCards();
                                    mPlayAgainButton.setVisibility(View.VISIBLE);
                                    mPlayAgainButton.setEnabled(true);

                                    // The prize check uses the level before it is raised. Levels
                                    // below 15 go up by one with attempt 1, so 14 becomes 15, and
                                    // level 15 or higher goes back to 1.
                                    int currentLevel = PreferenceUtils.getCurrentLevel(context);
                                    showLevelWinningPrize(currentLevel);

                                    if(currentLevel<15) {
                                        currentLevel++;
                                        PreferenceUtils.setCurrentLevel(context,currentLevel);
                                        PreferenceUtils.setAttemptCount(context,1);

                                    }
                                    else {
                                        PreferenceUtils.setCurrentLevel(context,1);
                                        PreferenceUtils.setAttemptCount(context,1);
                                    }
                                }
                            } else {
                                Log.i(TAG, "Wrong Answer clicked!");
                                playMusic(false);

                                cardsOpened=0;
                                disableCards();
                                mPlayAgainButton.setVisibility(View.VISIBLE);
                                mPlayAgainButton.setEnabled(true);

                            }

                            try {
                                Thread.sleep(1000);
                                Log.i(TAG, "[Button Click]Popwindow Showing: " + mPopupWindow.isShowing());
                                // Checked with isShowing, so a popup that is already gone is left
                                // alone.
                                if (mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error while sleeping thread" + ex);
                            }

                        }
                    });
                }
                // Carries on from the first unused index to hide the spare buttons; with two
                // options, buttons 3 and 4 become invisible.
                for (; i < optionButtonList.length; i++) {

                    quizView.findViewById(optionButtonList[i]).setVisibility(View.INVISIBLE);
                }

        RelativeLayout homeScreenLayout = ((Activity) context).findViewById(R.id.activity_home);

                // Created focusable, so it takes input while shown; it is centred on the
                // activity_home layout of the host activity.
                mPopupWindow = new PopupWindow(quizView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.showAtLocation(homeScreenLayout, Gravity.CENTER, 0, 0);

                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        Log.i(TAG, "Inside Dismiss Listener");

                    }
                });


                // A background thread adds 10 to the bar every second, starting at once. A second
                // task cancels that ticker after ten seconds and shuts the pool down, so the bar
                // moves only for the length of the quiz.
                ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
                final ScheduledFuture<?> barHandler = scheduleTaskExecutor.scheduleAtFixedRate(
                        new Runnable() {
                            @Override
                            public void run() {

                                if (timerBar != null) {
                                    timerBar.setProgress(timerBar.getProgress() + 10);
                                    Log.i(TAG, "Setting timer");
                                }
                            }
                        }, 0, 1, TimeUnit.SECONDS
                );


                scheduleTaskExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Cancelling Timer thread");
                        barHandler.cancel(true);
                        scheduleTaskExecutor.shutdown();

                    }
                }, 10, TimeUnit.SECONDS);



                // Arms the ten-second timeout on the main thread; each option handler removes it
                // when tapped.
                handler.postDelayed(dismissRunnable, 10000);


        return false;
    }

    /**
     * Shows the completed level number. Its button closes the dialog, then shows the prize dialog
     * if one was earned or else tries an ad, and clears the board. That last step also drops
     * questionSet, so the next tap fetches questions for the newly stored level.
     */
    private void showLevelCompleteDialog(final int levelCompleted,final boolean prizePresent) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = ((Activity) context).findViewById(R.id.layout_root);

        View layout = inflater.inflate(R.layout.custom_dialog, root);
        builder.setView(layout);
        TextView tvPrizeDescription = layout.findViewById(R.id.prizeDescriptionTextView);
        tvPrizeDescription.setText("Completed!");

        TextView tvLevelWon = layout.findViewById(R.id.tv_levelValue);
        tvLevelWon.setText(""+levelCompleted);

        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TextView btnPositive = layout.findViewById(R.id.positiveButton);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(prizePresent)
                    showPrizeWinningDialog(levelCompleted);
                else showInterstitialAd();
                resetCards();
            }
        });

        dialog.show();




    }

    /**
     * Records the win for this level and user, then loads the image stored under "level" plus the
     * level, such as "level3", into a borderless dialog. prizeInfo must hold that key;
     * showLevelWinningPrize checks for it before passing true.
     */
    private void showPrizeWinningDialog(int levelWon) {

        NetworkUtils.addUserToWinnersList(context,levelWon,mAuth.getCurrentUser().getUid());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root=((Activity)context).findViewById(R.id.layout_root);

        View layout = inflater.inflate(R.layout.monthly_prize, root);
        builder.setView(layout);

        final ImageView prizeImageView = layout.findViewById(R.id.imgPrizePic);

        Uri uri = Uri.parse(prizeInfo.get("level"+levelWon));
        Log.i(TAG,"Trying to load image with url: "+uri.toString());
        // The ic_launcher icon shows until the image arrives, and source images are cached on
        // disk.
        Glide.with(context)
                .load(uri)
                .placeholder(R.mipmap.ic_launcher)
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        ImageView imageView = ((GlideDrawableImageViewTarget) target).getView();
                        int originalHeight = imageView.getMeasuredWidth() * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        // Now change ImageView's dimensions
                        if (imageView.getLayoutParams().height != originalHeight) {
                            imageView.getLayoutParams().height = originalHeight;
                            imageView.requestLayout();
                        }
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(prizeImageView);

        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.show();

    }

    /**
     * Completing a level always adds 2 gems, saved to preferences, and the gem text refreshes
     * through the listener. A prize is also due when prizeInfo is loaded and holds the level's
     * key, and the attempt count is at most 2 for levels up to 9, or below 2 for levels above 9.
     * So level 5 on attempt 2 qualifies, but level 12 on attempt 2 does not.
     */
    private void showLevelWinningPrize(int currentLevel) {

        Log.i(TAG,"Inside Level Winning prize with level:"+currentLevel+" and giving 2 gems");
            PreferenceUtils.setRemainingGems(context, PreferenceUtils.getRemainingGems(context) + 2);

            int attemptCount = PreferenceUtils.getAttemptCount(context);
        Log.i(TAG,"Attempt count: "+attemptCount+" and level:"+currentLevel);
            if (prizeInfo!=null && prizeInfo.containsKey("level" + (currentLevel))&& ((currentLevel<=9 && attemptCount<=2) || (currentLevel>9 && attemptCount<2))) {
                Log.i(TAG,"Prize exists for this level");
                showLevelCompleteDialog(currentLevel, true);
            } else {

                Log.i(TAG,"No Entry present for level. prizeInfo keys"+prizeInfo);
                showLevelCompleteDialog(currentLevel, false);

            }

    }

    /**
     * A change to any key redraws everything through initUI, which also restarts the refill
     * countdown from the stored end time.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        initUI();
    }

    /**
     * Stores the card flags and the won prizes, as a Serializable list, so that a recreated view
     * can redraw the board.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("CARDS_STATUS", cardClosed);
        outState.putSerializable("PRIZES_WON", wonPrizes);
    }

    /**
     * Restores the board before calling the superclass. cardClosed comes back from the bundle,
     * cardsOpened is rebuilt from the prize count, and the cards are redrawn to match.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        if(savedInstanceState!=null) {
            cardClosed = savedInstanceState.getBooleanArray("CARDS_STATUS");
            wonPrizes = (ArrayList<Prize>) savedInstanceState.getSerializable("PRIZES_WON");
            cardsOpened = wonPrizes.size();
            initCards();
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Loads prize info and the level's questions off the main thread, then opens the quiz for the
     * tapped card. The returned Prize is a new object that onPostExecute does not read.
     */
    public class FetchPrizeAsync extends AsyncTask<Integer, Void, Prize> {

        private int indexClicked;

        FetchPrizeAsync(int indexClicked) {
            this.indexClicked = indexClicked;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stays visible while the network work runs; onPostExecute hides it.
            serverCheckProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Prize doInBackground(Integer... params) {
            // Prize info is fetched once per fragment instance. Questions are fetched whenever
            // questionSet is null or empty, for the level stored at that moment, using the
            // signed-in user's uid.
            if(prizeInfo==null)
                prizeInfo = NetworkUtils.getPrizeInformation(context);
            if (questionSet==null || questionSet.size() == 0) {
                //Fetch Question

                int level = PreferenceUtils.getCurrentLevel(context);
                List<Question> allQuestions = NetworkUtils.getQuestionsFor(context,
                        level,
                        mAuth.getCurrentUser().getUid());

                questionSet = new ArrayList<>();
                questionSet.addAll(allQuestions);
                Log.i(TAG,"Questions inside async: "+questionSet.size());

            }

            return new Prize();
        }

        @Override
        protected void onPostExecute(Prize prize) {
            super.onPostExecute(prize);
            serverCheckProgressBar.setVisibility(View.INVISIBLE);

            // Opens the quiz only when questions came back. The clicked index picks the question,
            // so indexClicked + 1 questions are needed: tapping the fourth card needs four.
            if(questionSet!=null && questionSet.size()>0) {
                startQuizWindow(questionSet.get(indexClicked),indexClicked);
            }

        }
    }
}
