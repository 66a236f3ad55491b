/*
 * Carries one chunk of a transfer: the bytes, a tag and total count, a length, and end/discern
 * flags, plus a success flag and a file id. All fields are set through setters; the constructor
 * assigns nothing.
 */
package com.quadatra.voice.lib.http.model;

public class TransmitPiece {

    /**
     * These constants are the values meant for isEnd. Because isEnd defaults to 0, a fresh piece
     * reads as NOT_END_PIECE until setIsEnd is called.
     */
    public static final int NOT_END_PIECE = 0;
    public static final int END_PIECE = 1;

    private byte[] piece;
    private int tag;
    private int total;
    /**
     * The length is stored separately and is never checked against piece.length.
     */
    private int length;
    private boolean Success;

    private int isEnd;
    private int isDiscern;

    private String mFileId;
    public TransmitPiece(){

    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public byte[] getPiece() {
        return piece;
    }

    public boolean isSuccess(){
        return  Success;
    }
    public void setSuccess(boolean succe){
        this.Success = succe;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array show through getPiece.
     */
    public void setPiece(byte[] piece) {
        this.piece = piece;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getIsDiscern() {
        return isDiscern;
    }

    public void setIsDiscern(int isDiscern) {
        this.isDiscern = isDiscern;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String mFileId) {
        this.mFileId = mFileId;
    }
}
