/*
 * Plain data holder for one vocabulary entry: the English word, its meanings, word type,
 * pronunciation, audio reference, vote and like counters with their flags, a note, an update
 * stamp, a pro flag and a sync flag. It has no logic beyond getters and setters, apart from the
 * int-to-boolean conversion in setIsSync and the toString override. Callers build it with the
 * no-argument constructor and fill it through setters, as the notification service does for each
 * JSON record it receives before passing the object to the database layer.
 */
package com.welvotor.ielts.vocabulary.model;

public class Voc {
    private long   id;
    private String en;
    private String mean;
    private String intro_mean;
    private String type;
    private String pronunciation;
    private String audio;
    private int    vote = 0;
    private int is_voted = 0;
    private int    state = 0;
    private boolean is_vote_updated = false;
    private boolean like = false;
    private String note = "alex";
    private String updated;
    private int numb_like = 0;
    private int is_pro;
    /**
     * Has no plain boolean setter; it can only be set from an int through setIsSync.
     */
    private boolean is_sync = false;

    public void setIntroMean(String intro_mean){
        this.intro_mean = intro_mean;
    }

    public String getIntroMean() {
        return this.intro_mean;
    }

    public void setEn(String en) {
        this.en = en;
    }
    public String getEn(){
        return this.en;
    }

    /**
     * Returns the bare English word, so any view that shows the object as text shows only that
     * word; it is null until setEn is called.
     */
    public String toString() {
        return this.en;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }
    public String getMean() {
        return this.mean;
    }

    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }
    public String getPronunciation() {
        return this.pronunciation;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
    public String getAudio() {
        return this.audio;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getVote() {
        return vote;
    }

    public void setIs_voted(int is_voted) {
        this.is_voted = is_voted;
    }

    public int getIs_voted() {
        return is_voted;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Takes a boxed Boolean that is auto-unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setIs_vote_updated(Boolean updated) {
        this.is_vote_updated = updated;
    }
    public boolean getIs_vote_updated(){
        return this.is_vote_updated;
    }

    public void setLike(boolean like){
        this.like = like;
    }
    public boolean getLike(){
        return this.like;
    }

    public void setNote(String note){
        this.note = note;
    }
    public String getNote(){
        return this.note;
    }

    public void setUpdated(String updated){
        this.updated = updated;
    }
    public String getUpdated(){
        return this.updated;
    }

    /**
     * Only exactly 1 gives true; 0, 2 or -1 all give false.
     */
    public void setIsSync(int sync) {
        if(sync==1)
            this.is_sync=true;
        else
            this.is_sync=false;
    }
    public boolean getIsSync(){
        return this.is_sync;
    }

    public void setNumbLike(int numb_like){
        this.numb_like = numb_like;
    }
    public int getNumbLike(){
        return this.numb_like;
    }
    public void setIs_pro(int is_pro){
        this.is_pro = is_pro;
    }
    public int getIs_pro(){
        return this.is_pro;
    }
}
