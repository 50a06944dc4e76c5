/*
 * Creates an account with username, email and password through Firebase Auth. The fields are
 * checked in a fixed order, with the same messages as on the login screen; on success the user is
 * saved with its push token and Home opens, on failure a Snackbar says so.
 */
package com.alvarex.game.flipcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.alvarex.game.flipcard.model.User;
import com.alvarex.game.flipcard.utils.AppUtility;
import com.alvarex.game.flipcard.utils.DatabaseUtils;
import com.victor.loading.rotate.RotateLoading;

public class SignUp extends AppCompatActivity {
    private MaterialEditText username;
    private MaterialEditText email;
    private MaterialEditText password;
    private Button btnSignup;
    private RotateLoading progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        username = findViewById(R.id.etSignupUsername);
        email = findViewById(R.id.etSignupEmail);
        password = findViewById(R.id.etSignupPassword);
        btnSignup = findViewById(R.id.btnCreateAccount);
        progressBar = findViewById(R.id.signupProgressBar);

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtility.hideKeyBoard(SignUp.this, v);
                signup();
            }
        });
    }

    private void signup() {
        final String signupUsername = username.getText().toString();
        String signupEmail = email.getText().toString();
        String signupPasswd = password.getText().toString();
        if (TextUtils.isEmpty(signupUsername)) {
            username.setError("Username empty!");
        } else if (TextUtils.isEmpty(signupEmail)) {
            email.setError("Provide an EMail address!");
        } else if (!AppUtility.isValidEmailAddress(signupEmail)) {
            email.setError("Provide valid EMail address!");
        } else if (TextUtils.isEmpty(signupPasswd)) {
            password.setError("Password empty!");
        } else if (!AppUtility.isValidPassword(signupPasswd)) {
            password.setError("Min password length is 7");
        } else {
            progressBar.start();
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(signupEmail, signupPasswd)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            progressBar.stop();
                            if (task.isSuccessful()) {
                                String userId = task.getResult().getUser().getUid();
                                User user = new User(userId, signupUsername, email.getText().toString());
                                Intent intentToHome = new Intent(SignUp.this, Home.class);
                                new DatabaseUtils().writeUser(user, SignUp.this, true, intentToHome);
                            } else {
                                Snackbar.make(btnSignup, "Sign up Failed! Try again!",
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
