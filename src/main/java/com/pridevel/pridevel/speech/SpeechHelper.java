/*
 * Owns one TextToSpeech engine, created on the first speak. Until the engine reports ready, speak
 * stores the latest request in the pending fields and onEngineInit plays it; after that, speak
 * goes straight to speakNow. Each utterance gets an id built from the quiz id and a counter, and
 * only the end of the current utterance re-enables its button, so callbacks from an earlier,
 * flushed utterance are ignored. Engine callbacks arrive on another thread and are moved to the
 * speaking activity's UI thread.
 */
package com.pridevel.pridevel.speech;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reads card text aloud through TextToSpeech. The language is the langLocal tag of the text's
 * view (a code such as "fr" or "en_GB"), or the device's when there is none.
 */
public class SpeechHelper {
    private TextToSpeech textToSpeech;
    /**
     * True only between a successful init and either shutdown or a failed init.
     */
    private boolean ready;
    /**
     * Grows with every utterance, so two taps on the same quiz still get different ids.
     */
    private int utteranceCount;

    // The request that waits for the engine to start, and the utterance being spoken.
    private Activity pendingActivity;
    private String pendingText;
    private Locale pendingLocale;
    private ImageButton pendingButton;
    private String pendingUuid;
    private String currentUtteranceId;
    private ImageButton speakingButton;
    /**
     * volatile because finished reads it on the engine's thread.
     */
    private volatile Activity speakingActivity;

    /**
     * Speaks text in the language of textView. The button stays disabled while it speaks. The
     * engine starts on the first call; initListener then hears how that went.
     */
    public void speak(Activity activity, Context context, String text, final TextToSpeech.OnInitListener initListener, TextView textView, ImageButton button, String quizUuid) {
        Locale locale = localeFor(textView);

        if (textToSpeech != null && ready) {
            speakNow(activity, text, locale, button, quizUuid);
            return;
        }

        // Only the latest request is kept while the engine starts.
        pendingActivity = activity;
        pendingText = text;
        pendingLocale = locale;
        pendingButton = button;
        pendingUuid = quizUuid;

        // An engine that is still starting is not replaced, so its init callback plays whatever
        // request is pending by then.
        if (textToSpeech == null) {
            // The application context keeps the engine from holding on to an activity.
            textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    onEngineInit(status);
                    if (initListener != null) {
                        initListener.onInit(status);
                    }
                }
            });
        }
    }

    private void onEngineInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            // A later tap tries to start the engine again.
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            textToSpeech = null;
            ready = false;
            // The pending request is dropped rather than retried.
            pendingText = null;
            return;
        }

        ready = true;
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finished(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                finished(utteranceId);
            }
        });

        // pendingText alone marks a waiting request; the locale and uuid are not cleared because
        // they are always set along with it.
        if (pendingText != null) {
            speakNow(pendingActivity, pendingText, pendingLocale, pendingButton, pendingUuid);
            pendingText = null;
            pendingActivity = null;
            pendingButton = null;
        }
    }

    private void speakNow(Activity activity, String text, Locale locale, ImageButton button, String quizUuid) {
        // The language is set on every utterance because cards can differ in language.
        int result = textToSpeech.setLanguage(locale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(activity, R.string.courses_language_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        // QUEUE_FLUSH cuts off the text being spoken, so its button comes back on now.
        if (speakingButton != null) {
            speakingButton.setEnabled(true);
        }
        speakingButton = button;
        speakingActivity = activity;
        utteranceCount++;
        // For example, quiz "q7" after two earlier utterances gets "q7:3".
        currentUtteranceId = quizUuid + ":" + utteranceCount;
        if (button != null) {
            button.setEnabled(false);
        }

        int spoken;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spoken = textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), currentUtteranceId);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, currentUtteranceId);
            spoken = textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
        }
        // If the engine refuses the text, the button is released through the same path as a
        // finished utterance.
        if (spoken != TextToSpeech.SUCCESS) {
            finished(currentUtteranceId);
        }
    }

    /**
     * Turns the speaking button back on when the current utterance ends. The engine calls this on
     * its own thread, so the work is done on the UI thread.
     */
    private void finished(final String utteranceId) {
        Activity activity = speakingActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread against the id current at that moment, so a late
                // done from a flushed utterance finds a newer id and does nothing.
                if (utteranceId != null && utteranceId.equals(currentUtteranceId) && speakingButton != null) {
                    speakingButton.setEnabled(true);
                    speakingButton = null;
                    speakingActivity = null;
                }
            }
        });
    }

    private static Locale localeFor(TextView textView) {
        Object tag = textView != null ? textView.getTag(R.string.langLocal) : null;
        if (tag instanceof String && !((String) tag).trim().isEmpty()) {
            // "en_GB" and "en-GB" both give language en and country GB, "fr" gives a language
            // only, and any parts after the second are ignored.
            String[] parts = ((String) tag).trim().split("[-_]");
            return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        return Locale.getDefault();
    }

    /**
     * Stops speaking and frees the engine; the next speak starts it again.
     */
    public void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Cleared so the next speak builds a new engine instead of using the one that was shut
        // down.
        textToSpeech = null;
        ready = false;
        pendingText = null;
        if (speakingButton != null) {
            speakingButton.setEnabled(true);
        }
        speakingButton = null;
        speakingActivity = null;
    }
}
