/*
 * One item of the list, given by its text and an integer kind. The text is what Expression.join
 * and getText read.
 */
package history;

/**
 * One entry of an Expression list: its text and its kind.
 */
public interface HistoryItem {

    int getKind();

    String getText();
}
