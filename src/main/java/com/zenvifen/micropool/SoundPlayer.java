/*
 * Plays short game sound effects through a shared SoundPool. The static initializer loads each
 * effect once, on first use of the class, so the application context must already be available.
 * play throttles bursts by remembering recent start times.
 */
package com.zenvifen.micropool;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SoundPlayer {
    public enum Type {
        CUSH, POT_FAST, POT_SLOW, STRIKE, TOUCH,
    }

    private static SoundPool mSoundPool;
    private static HashMap<Type, Integer> mEffectMap;
    private static List<Long> mPlaybackMsecs = new ArrayList<Long>();

    static {
        // The pool allows at most 4 simultaneous streams on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        mEffectMap = new HashMap<Type, Integer>();
        mEffectMap.put(Type.CUSH, mSoundPool.load(MyApplication.getAppContext(), R.raw.cush, 1));
        mEffectMap.put(Type.POT_FAST, mSoundPool.load(MyApplication.getAppContext(), R.raw.potfast, 1));
        mEffectMap.put(Type.POT_SLOW, mSoundPool.load(MyApplication.getAppContext(), R.raw.potslow, 1));
        mEffectMap.put(Type.STRIKE, mSoundPool.load(MyApplication.getAppContext(), R.raw.strike, 1));
        mEffectMap.put(Type.TOUCH, mSoundPool.load(MyApplication.getAppContext(), R.raw.touch, 1));
    }

    public static void play(Type type, double volume) {
        if (type == null)
            return;
        // Start times older than 200 ms are dropped first. For example, starts at 0, 50, 100 and
        // 150 ms block a fifth at 180 ms, but at 260 ms only the 100 and 150 entries remain.
        long msec = new Date().getTime();
        // Limit concurrent playback to 4 sounds within a 200 ms window
        Iterator<Long> iterator = mPlaybackMsecs.iterator();
        while (iterator.hasNext()) {
            if (msec - iterator.next() > 200)
                iterator.remove();
        }
        if (mPlaybackMsecs.size() < 4) {
            // The same volume is used for the left and right channels, with priority 1, no loop
            // and normal rate.
            mSoundPool.play(mEffectMap.get(type), (float) volume, (float) volume, 1, 0, 1);
            mPlaybackMsecs.add(msec);
        }
    }
}
