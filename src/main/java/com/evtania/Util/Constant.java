/*
 * Holds mutable static fields that screens assign and read to hand the current selection to one
 * another, plus constant key strings. The String fields start empty, and the football fields,
 * declared without initializers, start null. Each field keeps the last value any screen assigned,
 * so a reader sees whatever was set most recently in this process.
 */
package com.evtania.Util;

import java.util.ArrayList;

/**
 * Values shared between screens, and the preference keys they are stored under.
 */
public class Constant {

    // Sport ids in the order the sports list shows them.
    public static ArrayList<String> cons_allSportsList = new ArrayList<>();
    public static String cons_api_key = "";
    public static String cons_ssoid = "";
    public static String selected_name = "";
    public static String sportsParentid1 = "";
    public static String selected_market = "";

    // The football match picked last.
    public static String cons_date, cons_home_team, cons_away_team, cons_home_goal, cons_away_goal,
            cons_status, cons_home_win, cons_away_win, cons_draw, cons_home_url, cons_away_url;

    /**
     * Each key string equals its constant's name, so changing a string, and not just the name,
     * detaches it from values already stored under the old one.
     */
    public static final String selected_city = "selected_city";
    public static final String selected_football_score = "selected_football_score";
    public static final String football_date = "football_date";
    public static final String football_home_team = "football_home_team";
    public static final String football_away_team = "football_away_team";
    public static final String football_home_goal = "football_home_goal";
    public static final String football_away_goal = "football_away_goal";
    public static final String football_status = "football_status";
    public static final String football_home_win = "football_home_win";
    public static final String football_away_win = "football_away_win";
    public static final String football_draw = "football_draw";
    public static final String football_home_url = "football_home_url";
    public static final String football_away_url = "football_away_url";
}
