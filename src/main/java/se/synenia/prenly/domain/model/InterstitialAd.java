/*
 * Holds one interstitial ad's id and name, its page and part number lists, the title it belongs
 * to, and its portrait and landscape scripts, with value equality over all seven fields. The list
 * getters return fresh ArrayList copies, so callers cannot change the stored lists through them.
 * The constructor keeps the lists it is given without copying them.
 */
package se.synenia.prenly.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InterstitialAd {
    private String id;
    private List<Integer> pages;
    private List<Integer> parts;
    private String name;
    private String scriptLandscape;
    private String scriptPortrait;
    private int titleId;

    public InterstitialAd(String id, String name, List<Integer> pages, List<Integer> parts, int titleId, String scriptPortrait, String scriptLandscape) {
        this.id = id;
        this.name = name;
        this.pages = pages;
        this.parts = parts;
        this.titleId = titleId;
        this.scriptPortrait = scriptPortrait;
        this.scriptLandscape = scriptLandscape;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InterstitialAd that = (InterstitialAd) o;
        // Lists compare element by element through Objects.equals, so two ads with the same pages
        // in a different order are unequal.
        return this.titleId == that.titleId && Objects.equals(this.id, that.id) && Objects.equals(this.name, that.name) && Objects.equals(this.pages, that.pages) && Objects.equals(this.parts, that.parts) && Objects.equals(this.scriptPortrait, that.scriptPortrait) && Objects.equals(this.scriptLandscape, that.scriptLandscape);
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<Integer> getPages() {
        return new ArrayList<>(this.pages);
    }

    public List<Integer> getParts() {
        // A null parts list yields a new empty list rather than null, so callers can always
        // iterate the result.
        if (this.parts == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(this.parts);
    }

    public String getScriptLandscape() {
        return this.scriptLandscape;
    }

    public String getScriptPortrait() {
        return this.scriptPortrait;
    }

    public int getTitleId() {
        return this.titleId;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal ads always get equal hashes;
        // titleId is boxed to Integer here.
        return Objects.hash(this.id, this.name, this.titleId, this.pages, this.parts, this.scriptPortrait, this.scriptLandscape);
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and lists print through their own toString, for
        // example pages=[1, 2].
        StringBuilder sb = new StringBuilder("InterstitialAd{id='");
        sb.append(this.id);
        sb.append("', name='");
        sb.append(this.name);
        sb.append("', titleId=");
        sb.append(this.titleId);
        sb.append(", pages=");
        sb.append(this.pages);
        sb.append(", parts=");
        sb.append(this.parts);
        sb.append(", scriptPortrait='");
        sb.append(this.scriptPortrait);
        sb.append("', scriptLandscape='");
        sb.append(this.scriptLandscape);
        sb.append("'}");
        return sb.toString();
    }
}
