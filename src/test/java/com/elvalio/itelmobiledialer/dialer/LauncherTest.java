/*
 * Starts OperatorServer, launches the launcher and checks that it opens SignupMainActivity for a
 * user with no saved login. It then renders that screen into a bitmap and writes it out as a PNG.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import operator.OperatorServer;

/** The start: launches the launcher as the host would and saves the screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherOpensTheSignupChoiceForANewUser() throws Exception {
        OperatorServer.start();
        ITelMobileDialerGUI launcher = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SignupMainActivity.class.getName(), next.getComponent().getClassName());

        View screen = Robolectric.buildActivity(SignupMainActivity.class, next).setup().get()
                .getWindow().getDecorView();
        // Native graphics mode makes the draw produce real pixels, and the bitmap takes the size
        // the decor view was laid out to during setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run, and its absolute form is
        // printed so the image can be found.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
        OperatorServer.stop();
    }
}
