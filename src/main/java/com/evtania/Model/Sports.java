/*
 * Plain mutable bean reused by several lists. Each source sets only the fields it needs, such as
 * name and id for competitions or the match and odds fields for football fixtures. Fields that are
 * never set stay null, 0 or false, so readers must cope with unset values. No field is checked or
 * converted; setters store exactly what they are given.
 */
package com.evtania.Model;

/**
 * One row of the sports, competitions, matches and markets lists; football rows also carry a
 * fixture's details.
 */
public class Sports {

    /**
     * Stays 0 unless set. Competition rows set it from the API's numeric id.
     */
    private int id;
    private String name, marketId;
    private boolean selected;
    /**
     * fixtures holds a competition's fixtures link. The goal and odds fields are stored as text
     * and are empty strings when the reply had null or no odds.
     */
    private String fixtures, date, home_team_name, away_team_name, home_goal, away_goal, status, home_win, draw, away_win, home_team_url, away_team_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * For a competition row, this is the link CricketScore.getCompetitions stored for a later
     * fixtures request.
     */
    public String getFixtures() {
        return fixtures;
    }

    public void setFixtures(String fixtures) {
        this.fixtures = fixtures;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHome_team_name() {
        return home_team_name;
    }

    public void setHome_team_name(String home_team_name) {
        this.home_team_name = home_team_name;
    }

    public String getAway_team_name() {
        return away_team_name;
    }

    public void setAway_team_name(String away_team_name) {
        this.away_team_name = away_team_name;
    }

    /**
     * Empty for matches not yet played, because CricketScore stores null goals as "".
     */
    public String getHome_goal() {
        return home_goal;
    }

    public void setHome_goal(String home_goal) {
        this.home_goal = home_goal;
    }

    public String getAway_goal() {
        return away_goal;
    }

    public void setAway_goal(String away_goal) {
        this.away_goal = away_goal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Odds as received text, or an empty string when the fixture had no odds object.
     */
    public String getHome_win() {
        return home_win;
    }

    public void setHome_win(String home_win) {
        this.home_win = home_win;
    }

    public String getDraw() {
        return draw;
    }

    public void setDraw(String draw) {
        this.draw = draw;
    }

    public String getAway_win() {
        return away_win;
    }

    public void setAway_win(String away_win) {
        this.away_win = away_win;
    }

    /**
     * Team links copied from the fixture's _links object.
     */
    public String getHome_team_url() {
        return home_team_url;
    }

    public void setHome_team_url(String home_team_url) {
        this.home_team_url = home_team_url;
    }

    public String getAway_team_url() {
        return away_team_url;
    }

    public void setAway_team_url(String away_team_url) {
        this.away_team_url = away_team_url;
    }
}
