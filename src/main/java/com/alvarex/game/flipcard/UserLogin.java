/*
 * Signs a user in with email and password through Firebase Auth and sends them to the Home screen
 * on success. onCreate skips straight to Home when a session already exists, then initUI wires the
 * two buttons. login checks the fields in a fixed order and starts the asynchronous sign-in only
 * when all checks pass; its completion callback stops the spinner and either opens Home or shows a
 * Snackbar. signup hands off to the SignUp screen, and startQuizWindow builds a centred popup over
 * the login layout.
 */
package com.alvarex.game.flipcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.alvarex.game.flipcard.utils.AppUtility;
import com.victor.loading.rotate.RotateLoading;

public class UserLogin extends AppCompatActivity {
    private final String TAG = "Flipcard#UserLogin";


    private Context context;
    private PopupWindow mPopupWindow;

    private MaterialEditText email;
    private MaterialEditText password;
    private Button btnLogin;
    private Button btnSignup;
    private RotateLoading progressBar;
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // The activity is kept as a Context so the anonymous listeners and the sign-in callback
        // can start activities, and it is cast back to Activity to finish this screen.
        context = this;
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // An existing signed-in user means no login is needed, so Home is opened and this screen
        // is finished and kept off the back stack.
        if (mAuth.getCurrentUser() != null) {
            startActivity(new Intent(UserLogin.this, Home.class));
            finish();
        }

        // Initialize Activity components
        initUI();
    }

    private void startQuizWindow() {
        // inflate the layout of the popup window
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the popup window, not a view in this layout, hosts the
        // inflated view.
        View popupView = inflater.inflate(R.layout.quiz_window, null);

        LinearLayout parentLayout = findViewById(R.id.loginParent);
        // create the popup window
        mPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true
        );

        // show the popup window
        parentLayout.post(new Runnable() {
            public void run() {
                mPopupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
            }
        });

    }

    private void initUI() {
        email = findViewById(R.id.etLoginEmail);
        password = findViewById(R.id.etLoginPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnSignup = findViewById(R.id.btnSignup);
        progressBar = findViewById(R.id.loginProgressBar);

        //Click listener for LOGIN button
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so error hints and the Snackbar are
                // not covered by it.
                AppUtility.hideKeyBoard(context, v);
                login();
            }
        });

        //Click listener for Signup button
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signup();
            }
        });
    }

    /**
     * Only the first failing check sets an error and nothing is sent: empty email, then email
     * format, then empty password, then AppUtility.isValidPassword. For example, a valid email
     * with an empty password shows "Password empty!" on the password field.
     */
    private void login() {
        if (!TextUtils.isEmpty(email.getText().toString())) {
            String loginEmail = email.getText().toString();
            if (AppUtility.isValidEmailAddress(loginEmail)) {
                if (!TextUtils.isEmpty(password.getText().toString())) {
                    String loginPasswd = password.getText().toString();
                    if (AppUtility.isValidPassword(loginPasswd)) {
                        // The spinner starts only once validation passes, and the completion
                        // callback stops it whether sign-in succeeds or fails.
                        progressBar.start();
                        // Authenticate user
                        FirebaseAuth.getInstance().signInWithEmailAndPassword(loginEmail, loginPasswd)
                                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull
                                                                   Task<AuthResult> task) {
                                        progressBar.stop();
                                        // On success this screen is finished, so Back from Home
                                        // does not return to the login form.
                                        if (task.isSuccessful()) {
                                            Intent intent = new Intent(context, Home.class);
                                            startActivity(intent);
                                            ((Activity) context).finish();
                                        } else {
                                            // A failure shows one generic message; the task's
                                            // exception is not read.
                                            Snackbar.make(btnLogin,
                                                    "Login Failed! Try again!",
                                                    Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        password.setError("Min password length is 7");
                    }
                } else {
                    password.setError("Password empty!");
                }
            } else {
                email.setError("Provide valid EMail address!");
            }
        } else {
            email.setError("Provide an EMail address!");
        }
    }

    private void signup() {
        Intent intent = new Intent(UserLogin.this, SignUp.class);
        startActivity(intent);
        // Finishing here means leaving SignUp does not return to this screen.
        finish();
    }


}
