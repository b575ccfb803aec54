/*
 * Saves game progress in a libGDX Preferences store: unlocked flags and scores for six camps, a
 * status for ten levels per camp, the current camp and level, and a share flag. createPrefs must
 * run first, because it opens the store and fills the key arrays that every getter and setter
 * indexes. It writes defaults only for keys not yet stored, so saved progress survives restarts,
 * and each setter flushes at once.
 */
package legacy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Prefs {
  public static Preferences mPrefs;
  public static final String prefsName = "Mechanisms 1.0";

  /**
   * Key names filled in by createPrefs; for example, camp 2 level 3 is "camp2level3". Indexes run
   * 0–5 for camps and 0–9 for levels.
   */
  private static String[] unlockedCamp = new String[6];
  private static String[][] levelStatus = new String[6][10];
  private static String[] score = new String[6];

  public static void createPrefs() {
    mPrefs = Gdx.app.getPreferences(prefsName);

    for (int i = 0; i < unlockedCamp.length; i++) {
      unlockedCamp[i] = "camp" + i;
      if (!mPrefs.contains(unlockedCamp[i])) {
        mPrefs.putBoolean(unlockedCamp[i], false);
      }
      score[i] = "score" + i;
      if (!mPrefs.contains(score[i])) {
        mPrefs.putInteger(score[i], 0);
      }

      for (int j = 0; j < 10; j++) {
        levelStatus[i][j] = "camp" + i + "level" + j;
        if (!mPrefs.contains(levelStatus[i][j])) {
          mPrefs.putInteger(levelStatus[i][j], 0);
        }
      }
    }

    // Camp 0 is unlocked on every start, and its first level is raised from 0 to 1 so there is
    // always a playable level.
    mPrefs.putBoolean(unlockedCamp[0], true);

    if (mPrefs.getInteger(levelStatus[0][0]) == 0) {
      mPrefs.putInteger(levelStatus[0][0], 1);
    }
    if (!mPrefs.contains("level")) {
      mPrefs.putInteger("level", 0);
    }
    if (!mPrefs.contains("camp")) {
      mPrefs.putInteger("camp", 0);
    }
    if (!mPrefs.contains("permitShare")) {
      mPrefs.putBoolean("permitShare", false);
    }
    mPrefs.flush();
  }

  public static boolean getUnlocked(int i) {
    return mPrefs.getBoolean(unlockedCamp[i]);
  }
  public static void setUnlocked(int i) {
    mPrefs.putBoolean(unlockedCamp[i], true);
    mPrefs.flush();
  }

  public static int getScore(int i) {
    return mPrefs.getInteger(score[i]);
  }
  /**
   * Adds one to camp i's stored score, so 6 becomes 7.
   */
  public static void setScore(int i) {
    mPrefs.putInteger(score[i], getScore(i) + 1);
    mPrefs.flush();
  }

  public static int getLevelStatus(int i, int j) {
    return mPrefs.getInteger(levelStatus[i][j]);
  }
  public static void setLevelStatus(int i, int j, int status) {
    // Once a level's stored status is 2, later calls never change it.
    if (mPrefs.getInteger(levelStatus[i][j]) != 2) {
      mPrefs.putInteger(levelStatus[i][j], status);
      mPrefs.flush();
    }
  }

  public static int getLevel() {
    return mPrefs.getInteger("level");
  }
  public static void setLevel(int i) {
    mPrefs.putInteger("level", i);
    mPrefs.flush();
  }

  public static int getCamp() {
    return mPrefs.getInteger("camp");
  }
  public static void setCamp(int i) {
    mPrefs.putInteger("camp", i);
    mPrefs.flush();
  }

  /**
   * Levels 0–8 step to the next level. After level 9, the camp advances only if its score is at
   * least 7 (camp 0 with score 7 goes to camp 1, level 0); otherwise level 0 of the same camp is
   * replayed.
   */
  public static void setCampLevel() {
    if (getLevel() < 9) {
      setLevel(getLevel() + 1);
    } else if (getScore(getCamp()) >= 7) {
      setCamp(getCamp() + 1);
      setLevel(0);
    } else {
      setLevel(0);
    }
  }

  public static boolean getPermitShare() {
    return mPrefs.getBoolean("permitShare");
  }
  public static void setPermitShare() {
    mPrefs.putBoolean("permitShare", true);
    mPrefs.flush();
  }
}
