/*
 * Shows a list of users read from the chat/online node of the Firebase Realtime Database.
 * onCreateView inflates the screen, finds the list and the counter text, gets FirebaseAuth and
 * then calls loadUsers. loadUsers builds a UserAdapter from all of these plus the signed-in user's
 * id and attaches it with a reversed vertical layout. When the chat screen returns with RESULT_OK,
 * the adapter is told to redraw its rows.
 */
package com.alvarex.game.flipcard.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.chat.FlipcardChatConstants;
import com.alvarex.game.flipcard.chat.adapter.UserAdapter;

public class ChatFragment extends Fragment {

    private RecyclerView mUserRecycler;
    private Context context;
    private UserAdapter userAdapter;
    private FirebaseAuth mAuth;
    private TextView onlineUserCount;
    private DatabaseReference userRef;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.online_users_list_screen, null);

        context = getActivity();

        mUserRecycler = view.findViewById(R.id.rvUsers);
        onlineUserCount = view.findViewById(R.id.tvOnlineUserCount);

        onlineUserCount.setText("Online Users: 0");

        mAuth = FirebaseAuth.getInstance();

        // This must run after the views and mAuth are set, because loadUsers passes all of them to
        // the adapter.
        loadUsers();

        return view;
    }

    private void loadUsers() {

        userRef = FirebaseDatabase.getInstance().getReference().child("chat").child("online");

        // getCurrentUser() must be non-null here, so a user has to be signed in before this
        // fragment is shown; the adapter receives the database reference and the signed-in uid
        // along with the views.
        userAdapter = new UserAdapter(context,ChatFragment.this,onlineUserCount, userRef, mUserRecycler ,mAuth.getCurrentUser().getUid());

        mUserRecycler.setAdapter(userAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // With reverse layout, item 0 is drawn at the bottom and later items stack above it.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        mUserRecycler.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes, or a cancelled result, leave the list as it is.
        if(requestCode == FlipcardChatConstants.CHATSCREEN_ACTIVITY && resultCode == Activity.RESULT_OK){
            userAdapter.notifyDataSetChanged();
        }
    }
}
