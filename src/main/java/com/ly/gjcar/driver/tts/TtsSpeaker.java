/*
 * Wraps one TextToSpeech engine, created with the application context, whose asynchronous onInit
 * decides whether queued text is spoken or dropped. All state changes happen under the instance
 * lock. speak either sends text straight to the engine or buffers it in pending until init
 * succeeds. Each utterance raises a counter that the progress callbacks lower, and when the
 * counter returns to zero the engine is shut down and ready becomes false again.
 */
package com.ly.gjcar.driver.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads text aloud in Chinese with the platform's TextToSpeech. Text given before the engine is
 * ready is spoken once it is; the engine is released when the last utterance is done.
 */
public class TtsSpeaker implements TextToSpeech.OnInitListener {

    private final TextToSpeech textToSpeech;
    private final List<String> pending = new ArrayList<>();
    private boolean ready;
    private int speaking;

    public TtsSpeaker(Context context) {
        // Using the application context means the engine holds no reference to an Activity.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public synchronized void onInit(int status) {
        // On a failed init the buffered text is thrown away, the engine is released and ready
        // stays false.
        if (status != TextToSpeech.SUCCESS) {
            pending.clear();
            textToSpeech.shutdown();
            return;
        }
        textToSpeech.setLanguage(Locale.CHINA);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finished();
            }

            @Override
            public void onError(String utteranceId) {
                finished();
            }
        });
        ready = true;
        // Buffered text is spoken in the order speak received it, each piece appended to the queue
        // with QUEUE_ADD.
        for (String text : pending) {
            say(text);
        }
        pending.clear();
    }

    public synchronized void speak(String text) {
        if (ready) {
            say(text);
        } else {
            pending.add(text);
        }
    }

    private void say(String text) {
        speaking++;
        HashMap<String, String> params = new HashMap<>();
        // Each utterance gets its own id, such as speak1 or speak2; the progress listener is only
        // called for utterances that carry an id.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak" + speaking);
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params);
    }

    /**
     * Called from the engine's callback thread; the lock orders it against speak and onInit. Done
     * and error both count down.
     */
    private synchronized void finished() {
        if (--speaking == 0) {
            textToSpeech.shutdown();
            ready = false;
        }
    }
}
