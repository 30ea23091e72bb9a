/*
 * Plays text as Morse code on the flashlight by turning it into a list of durations and stepping
 * through that list with a Handler. setText stops any playback and builds the list. startMorse
 * switches the light off and posts this runnable. Each run schedules the next step after the
 * current duration and toggles the light through the shared FlashlightManager, so even-indexed
 * entries are lit and odd ones dark. Once the position passes the end, run switches off and
 * reports onMorseStop.
 */
package jp.co.dalvetix.makitamobiletools.flashlight;

import android.content.Context;
import android.os.Handler;

public class Morse implements Runnable{

    public interface MorseEventListener {
        void onMorseStart();
        void onMorseStop();
    }

    private Handler handler;
    private FlashlightManager flashLight;

    public Morse(Handler handler, Context context) {
        this.handler = handler;
        this.flashLight = FlashlightManager.getInstance(context);
    }

    /**
     * One duration per toggle, in units of 200 ms; empty until setText supplies text.
     */
    private long[] morse = new long[]{};
    /**
     * Index of the next duration to play; run advances it and stopMorse moves it to the end.
     */
    private int position = 0;

    public long[] getMorsePattern() {
        return this.morse;
    }

    private MorseEventListener listener;
    public void setMorseEventListener(MorseEventListener listener) {
        this.listener = listener;
    }

    /**
     * An empty pattern does nothing; otherwise the position resets and the light is switched off
     * before the first step, whose toggle lights the first mark.
     */
    public void startMorse() {

        if(this.morse == null || morse.length <= 0) {
            return;
        }

        this.position = 0;

        this.flashLight.turnOffFlashlight();

        if(this.listener != null) {
            this.listener.onMorseStart();
        }

        // The first step runs on the Handler's thread, not inside this call.
        this.handler.post(this);

    }

    /**
     * Moving the position to the end makes the next scheduled run take the stop branch and report
     * onMorseStop; the light goes off at once.
     */
    public void stopMorse() {
        this.position = this.morse.length;
        this.flashLight.turnOffFlashlight();
    }

    public void setText(String text) {
        this.stopMorse();
        this.morse =  Morse.createMorseTogglePattern(text);
    }

    @Override
    public void run() {

        if(this.position < this.morse.length) {

            // Posting the next run before toggling makes this entry the length of the new state:
            // an entry of 3 holds it for 600 ms, and an entry of 0 toggles again at once.
            this.handler.postDelayed(this, this.morse[this.position++] * 200);
            this.flashLight.toggleFlashlight();

        } else {

            // Drops any pending post of this runnable so no toggle follows the stop.
            this.handler.removeCallbacks(this);
            this.flashLight.turnOffFlashlight();

            if(this.listener != null) {
                this.listener.onMorseStop();
            }

            // Resets so the same pattern can be started again from its first entry.
            this.position = 0;
        }
    }

    /**
     * テキストをモールス符号に変換して、点灯するパターンを生成します
     * アルファベットの大文字は、小文字に変換されます。
     */
    public final static long[] createMorseTogglePattern(String text) {

        //最初にすべての文字を小文字に変換
        text = text.toLowerCase();

        // Leading and trailing whitespace goes, so the result never starts or ends with a word
        // gap.
        text = text.trim();

        char[] chars = text.toCharArray();

        // Blank text gives an empty array, which startMorse treats as nothing to play.
        if(chars.length == 0) {
            return new long[0];
        }

        // Units are joined with commas: 1 is a dot or the gap inside a character, 3 a dash, and
        // ",3," the gap between characters.
        String pattern = "";

        for (int i = 0; i < chars.length; i++) {

            // Each character after the first is preceded by a 3-unit dark gap.
            if(i != 0) pattern += ",3,";

            char ch = chars[i];

            // A space adds 0 so that the gaps on either side, written as "3,0,3", can later merge
            // into one 7-unit gap.
            if(ch == 'a') pattern += "1,1,3";
            else if(ch == 'b') pattern += "3,1,1,1,1,1,1";
            else if(ch == 'c') pattern += "3,1,1,1,3,1,1";
            else if(ch == 'd') pattern += "3,1,1,1,1";
            else if(ch == 'e') pattern += "1";
            else if(ch == 'f') pattern += "1,1,1,1,3,1,1";
            else if(ch == 'g') pattern += "3,1,3,1,1";
            else if(ch == 'h') pattern += "1,1,1,1,1,1,1";
            else if(ch == 'i') pattern += "1,1,1";
            else if(ch == 'j') pattern += "1,1,3,1,3,1,3";
            else if(ch == 'k') pattern += "3,1,1,1,3";
            else if(ch == 'l') pattern += "1,1,3,1,1,1,1";
            else if(ch == 'm') pattern += "3,1,3";
            else if(ch == 'n') pattern += "3,1,1";
            else if(ch == 'o') pattern += "3,1,3,1,3";
            else if(ch == 'p') pattern += "1,1,3,1,3,1,1";
            else if(ch == 'q') pattern += "3,1,3,1,1,1,3";
            else if(ch == 'r') pattern += "1,1,3,1,1";
            else if(ch == 's') pattern += "1,1,1,1,1";
            else if(ch == 't') pattern += "3";
            else if(ch == 'u') pattern += "1,1,1,1,3";
            else if(ch == 'v') pattern += "1,1,1,1,1,1,3";
            else if(ch == 'w') pattern += "1,1,3,1,3";
            else if(ch == 'x') pattern += "3,1,1,1,1,1,3";
            else if(ch == 'y') pattern += "3,1,1,1,3,1,3";
            else if(ch == 'z') pattern += "3,1,3,1,1,1,1";
            else if(ch == '.') pattern += "1,1,3,1,1,1,3,1,1,1,3";
            else if(ch == ',') pattern += "3,1,3,1,1,1,1,1,3,1,3";
            else if(ch == ':') pattern += "3,1,3,1,3,1,1,1,1,1,1";
            else if(ch == '?') pattern += "1,1,1,1,3,1,3,1,1,1,1";
            else if(ch == '-') pattern += "3,1,1,1,1,1,1,1,1,1,3";
            else if(ch == '(') pattern += "3,1,1,1,3,1,3,1,1";
            else if(ch == ')') pattern += "3,1,1,1,3,1,3,1,1,1,3";
            else if(ch == '/') pattern += "3,1,1,1,1,1,3,1,1";
            else if(ch == '=') pattern += "3,1,1,1,1,1,1,1,3";
            else if(ch == '+') pattern += "1,1,3,1,1,1,3,1,1";
            else if(ch == '*') pattern += "3,1,1,1,1,1,3";
            else if(ch == '@') pattern += "1,1,3,1,3,1,1,1,3,1,1";
            else if(ch == '1') pattern += "1,1,3,1,3,1,3,1,3";
            else if(ch == '2') pattern += "1,1,1,1,3,1,3,1,3";
            else if(ch == '3') pattern += "1,1,1,1,1,1,3,1,3";
            else if(ch == '4') pattern += "1,1,1,1,1,1,1,1,3";
            else if(ch == '5') pattern += "1,1,1,1,1,1,1,1,1";
            else if(ch == '6') pattern += "3,1,1,1,1,1,1,1,1";
            else if(ch == '7') pattern += "3,1,3,1,1,1,1,1,1";
            else if(ch == '8') pattern += "3,1,3,1,3,1,1,1,1";
            else if(ch == '9') pattern += "3,1,3,1,3,1,3,1,1";
            else if(ch == '0') pattern += "3,1,3,1,3,1,3,1,3";
            else if(ch == ' ') pattern += "0";

            //対応していない文字が見つかってしまった場合は、何も表示しない
            else return new long[0];
        }

        //末尾に3単位の区切りを付ける
        pattern += ",3";

        //空白前後の区切りを7単位にまとめる
        String[] parts = pattern.replaceAll("3,0,3", "7").split(",");
        // For "e t" the string is "1,3,0,3,3,3", which the merge turns into "1,7,3,3": a 1-unit
        // flash, 7 units dark, a 3-unit flash, then 3 units dark before run stops.
        long[] result = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Long.parseLong(parts[i]);
        }
        return result;
    }
}
