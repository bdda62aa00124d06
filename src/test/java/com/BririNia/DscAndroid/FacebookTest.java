/*
 * Checks MainActivity's Facebook bridge methods against the current access token: which login,
 * attach, merge, share, status and deauthorize calls reach the page, and what happens to the
 * token. Each test sets the token it needs, since Host clears it before every test.
 */
package com.BririNia.DscAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends Host {

    @Test
    public void loginWithAValidTokenAttachesAndLogsIn() {
        AccessToken.setCurrentAccessToken(validToken());
        app.LoginWithFacebook();
        assertTrue(page().contains("Server.Send({cmd:'account/attach/facebook', FacebookAuth:{accessToken:'tok', userID: 'uid'}});"));
        assertTrue(page().contains("API.Login('tok', 'uid');"));
    }

    @Test
    public void loginWithAnExpiredTokenAsksFacebook() {
        // Both dates at time zero make the token expired, so no login is sent to the page.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "uid", new Date(0), new Date(0)));
        app.LoginWithFacebook();
        // An expired token makes the app renew permissions instead of logging in; the Facebook
        // callback then reports a cancel.
        assertTrue(log().contains("DWG/MainActivity Renewing permissions\nDWG/Facebook onCancel"));
        assertFalse(page().contains("API.Login("));
    }

    @Test
    public void attachDialogLogsInOnLogin() {
        AccessToken.setCurrentAccessToken(validToken());
        app.AttachFacebookAccount();
        // The attach call shows a dialog whose positive button is labeled Login.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(page().contains("API.Login('tok', 'uid');"));
    }

    @Test
    public void loginStatusIsConnectedOnlyWithAToken() {
        app.FacebookCheckLoginStatus();
        // Without a token the status is 'nope'; with one, the status carries its token and user
        // id.
        assertTrue(page().contains("API.FacebookCheckLoginStatusCallback({status: 'nope'});"));
        AccessToken.setCurrentAccessToken(validToken());
        app.FacebookCheckLoginStatus();
        assertTrue(page().contains("API.FacebookCheckLoginStatusCallback({status: 'connected', authResponse: {accessToken: 'tok', userID: 'uid'}});"));
    }

    @Test
    public void logoutClearsTheTokenAndTheDeviceId() {
        app.SaveDeviceID(42);
        AccessToken.setCurrentAccessToken(validToken());
        app.FacebookLogout();
        assertNull(AccessToken.getCurrentAccessToken());
        // A fresh start shows whether the device id saved earlier survived the logout.
        start(MainActivity.class, null);
        assertTrue(game().contains("&deviceID=0&"));
    }

    @Test
    public void mergeSendsTheToken() {
        AccessToken.setCurrentAccessToken(validToken());
        app.MergeFacebookAccount();
        assertTrue(page().contains("Server.Send({cmd: 'account/merge/facebook', FacebookAuth: { accessToken: 'tok' , userID: 'uid' }});"));
    }

    @Test
    public void shareAnswersTrueWithATokenAndFalseWithout() {
        app.FacebookShare("https://example.com/win");
        assertTrue(page().contains("API.FacebookShareCallback(false);"));
        AccessToken.setCurrentAccessToken(validToken());
        app.FacebookShare("https://example.com/win");
        assertTrue(page().contains("API.FacebookShareCallback(true);"));
    }

    @Test
    public void deauthorizeSendsTheTokenThenLogsOutOfTheGameOrOfFacebook() {
        AccessToken.setCurrentAccessToken(validToken());
        // With true, the page is told to log out and a Graph DELETE of the token's permissions is
        // logged.
        app.FacebookDeauthorize(true);
        assertTrue(page().contains("SaveData(\"EXPLICIT_LOGOUT\", true); if(typeof API.Logout != 'undefined') API.Logout();"));
        assertTrue(log().contains("GraphRequest DELETE /me/permissions?access_token=tok"));
        app.FacebookDeauthorize(false);
        // Idle runs posted work, after which the false path has cleared the token.
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
