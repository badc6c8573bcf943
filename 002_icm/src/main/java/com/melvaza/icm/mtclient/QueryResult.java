/*
 * Holds one search hit (score, UID and label), filled from or written back to an XMLParseTree
 * under the keys score, label and uid, and sorts by descending score.
 */
package com.melvaza.icm.mtclient;

import com.melvaza.icm.mtparser.XMLParseTree;

public class QueryResult implements Comparable {
    private int score;
    private String uid;
    private String label;

    public QueryResult(XMLParseTree pt) {
        fromParseTree(pt);
    }

    public QueryResult(String uid, String label, int score) {
        this.uid = uid;
        this.label = label;
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public String getUID() {
        return uid;
    }

    public String getLabel() {
        return label;
    }

    void fromParseTree(XMLParseTree pt) {
        // A hit with no score element gets score 0.
        this.score = pt.getIntValue("score", 0);
        this.label = pt.getStringValue("label");
        this.uid = pt.getStringValue("uid");
    }

    void toParseTree(XMLParseTree pt) {
        pt.setKeyword("result");
        pt.setIntValue("score", score);
        pt.setValue("label", label);
        pt.setValue("uid", uid);
    }

    /**
     *  Implements the compareTo() method of the Comparable Interface.
     */
    public int compareTo(Object o) {
        // Subtracts this score from the other's, so higher scores sort first: comparing score 40
        // against 90 gives 50, placing 90 ahead. Any non-QueryResult compares as equal.
        if (o instanceof QueryResult)
            return ((QueryResult) o).score - score;
        return 0;
    }
}
