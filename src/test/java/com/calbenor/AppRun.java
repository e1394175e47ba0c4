package com.calbenor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): launches the app as a phone would, lets it go where it goes,
 * then prints the screen it ends on and writes a screenshot. Not one of the tests: surefire runs
 * it only when asked for with -Dtest=AppRun.
 *
 * -Dsteps="step;step;..." drives the app on from there, printing the screen after each step:
 * tap:ID_OR_TEXT, type:ID=TEXT (TEXT code@PHONE: the server's verification code for PHONE),
 * swipe:PAGER_ID, back, touch:ID=X,Y (dp in the view), wait, launch (the app started again: what it stored stays),
 * speak:SECONDS (the voice the host's microphone hears while the app records: see speak),
 * locate:LAT,LNG (the host's last known GPS fix, as a phone's GPS gives it, read at the next launch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    /**
     * Runs the steps in order after one launch, printing the screen after each, so a failing step
     * leaves the screens before it in the output.
     */
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("server stand-in: " + app.server().url());
        app.launch();
        System.out.println("screen: " + app.screen());
        String steps = System.getProperty("steps", "");
        // With no -Dsteps the split gives one empty step, which is skipped; stray or trailing ";"
        // are skipped the same way.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            // Limit 2 keeps any later ":" in the argument. A step with no ":" other than back,
            // wait or launch fails on parts[1].
            String[] parts = step.split(":", 2);
            switch (parts[0]) {
                case "tap":
                    app.tap(parts[1]);
                    break;
                case "type":
                    // Limit 2 keeps any "=" inside the typed text.
                    String[] field = parts[1].split("=", 2);
                    String text = field[1];
                    // For example, code@13800000001 types codeFor("13800000001"), the code the
                    // server holds for that phone at this moment.
                    if (text.startsWith("code@")) {
                        text = app.server().codeFor(text.substring(5));
                    }
                    app.type(field[0], text);
                    break;
                case "swipe":
                    app.swipe(parts[1]);
                    break;
                case "back":
                    app.back();
                    break;
                case "touch":
                    // For example, touch:pad=10,20 splits into ["pad", "10", "20"].
                    String[] at = parts[1].split("[=,]");
                    app.touch(at[0], Float.parseFloat(at[1]), Float.parseFloat(at[2]));
                    break;
                case "wait":
                    app.settle(3000);
                    break;
                case "launch":
                    app.launch();
                    break;
                case "speak":
                    speak(app, Integer.parseInt(parts[1]));
                    break;
                case "locate":
                    String[] fix = parts[1].split(",");
                    app.locate(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
                    break;
                // An unknown step stops the run instead of being skipped, so a typo never passes
                // unnoticed.
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println(step + " -> screen: " + app.screen());
        }
        // The shot is taken only after all steps, of the final screen.
        File shot = app.screenshot(new File("target/screens/screen.png"));
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    /**
     * The microphone here is Robolectric's, which writes nothing: this puts what it heard for the
     * seconds (AMR frames of 20 ms) where the app's recorder writes, as WareTest does, and lets
     * the seconds pass.
     */
    private static void speak(AppDriver app, int seconds) throws Exception {
        // The path is read from the recorder the app set up, so this step only works while the app
        // is recording.
        java.lang.reflect.Field field = com.calbenor.uitl.UtilRecordVoice.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        android.media.MediaRecorder recorder = (android.media.MediaRecorder) field.get(com.calbenor.uitl.UtilRecordVoice.getInstance());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(org.robolectric.Shadows.shadowOf(recorder).getOutputPath())) {
            // The 6-byte AMR file header comes first.
            out.write("#!AMR\n".getBytes("ISO-8859-1"));
            // 50 frames a second of 32 bytes each (one header byte, 31 zero bytes). For example, 3
            // seconds gives 150 frames, 4800 bytes after the header.
            for (int frame = 0; frame < seconds * 50; frame++) {
                out.write(0x3c);
                out.write(new byte[31]);
            }
        }
        // Lets the recording run for as long as the audio written, so its length matches the file.
        app.settle(seconds * 1000);
    }
}
