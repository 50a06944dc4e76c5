/*
 * The main screen once signed in: a tab with the card game and a tab with the online-users chat
 * list. onCreate also puts the signed-in user under chat/online/<uid>, and saves the user once more
 * with the push token when the token is not yet sent.
 */
package com.alvarex.game.flipcard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alvarex.game.flipcard.fragments.ChatFragment;
import com.alvarex.game.flipcard.fragments.GamesFragment;
import com.alvarex.game.flipcard.model.User;
import com.alvarex.game.flipcard.utils.DatabaseUtils;
import com.alvarex.game.flipcard.utils.PreferenceUtils;

public class Home extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ViewPager viewPager = findViewById(R.id.homePager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new GamesFragment() : new ChatFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Game" : "Chat";
            }
        });
        TabLayout tabLayout = findViewById(R.id.homeTabs);
        tabLayout.setupWithViewPager(viewPager);

        goOnline();
    }

    private void goOnline() {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
        dbRef.child("users").child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                // An account made before its user was saved goes online under its email.
                if (user == null) {
                    user = new User(firebaseUser.getUid(), firebaseUser.getEmail(), firebaseUser.getEmail());
                }
                dbRef.child("chat/online").child(firebaseUser.getUid()).setValue(user);

                if (!PreferenceUtils.isPushTokenAlreadySent(Home.this)) {
                    new DatabaseUtils().writeUser(user, Home.this, false, null);
                    PreferenceUtils.setPushTokenSent(Home.this, true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
