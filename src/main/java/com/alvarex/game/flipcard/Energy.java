/*
 * The energy shop, opened with the player's gems as the "gems" extra: four cards, whose taps
 * AlbumsAdapter handles by position (a trade of gems for energy, two to come, a rewarded video).
 */
package com.alvarex.game.flipcard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.alvarex.game.flipcard.adutils.VideoAdListener;
import com.alvarex.game.flipcard.model.Album;
import com.alvarex.game.flipcard.utils.AlbumsAdapter;

import java.util.ArrayList;
import java.util.List;

public class Energy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy);

        int gems = Integer.parseInt(getIntent().getStringExtra("gems"));

        RewardedVideoAd videoAd = MobileAds.getRewardedVideoAdInstance(this);
        VideoAdListener videoAdListener = new VideoAdListener(videoAd, this);
        videoAd.setRewardedVideoAdListener(videoAdListener);
        videoAdListener.loadRewardedVideoAd();

        // The order matters: AlbumsAdapter picks each card's action by its position.
        List<Album> albumList = new ArrayList<>();
        albumList.add(new Album("8 Energy for 5 Gems", gems + " Available", R.mipmap.img_gem));
        albumList.add(new Album("Energy Pack", "Coming Soon", R.mipmap.ic_energy_circle));
        albumList.add(new Album("Gems Pack", "Coming Soon", R.mipmap.img_gem));
        albumList.add(new Album("Watch a Video", "Free Energy", R.mipmap.ic_energy_circle));

        RecyclerView recyclerView = findViewById(R.id.albumRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new AlbumsAdapter(this, albumList, gems, videoAd));
    }
}
