package vn.synovo.gamedt;

import android.app.Activity;
import android.widget.EditText;

import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.standin.AppHost;

/** The way into the app that the job tests share: launch it and sign in through the Login form. */
public class Session {

    /** Launches the app and signs in with the stand-in server's player as a person would, up to Home. */
    public static HomeActivity signIn(String user, String password) throws Exception {
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.fragment_login_edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.fragment_login_edtPass)).setText(password);
        login.findViewById(R.id.fragment_login_btLogin).performClick();
        return (HomeActivity) AppHost.settle(() -> AppHost.current() instanceof HomeActivity
                && !vn.synovo.gamedt.MyApp.isShowViewLoading());
    }

    /** A new player of the stand-in server, signed in up to Home. */
    public static HomeActivity newPlayer(String name) throws Exception {
        String user = name + System.nanoTime();
        AppHost.server().addPlayer(user, "123456", name, 0, 100);
        return signIn(user, "123456");
    }
}
