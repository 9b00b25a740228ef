/*
 * Holds an int set through setValue and visible only within its package. LabelExpression keeps one
 * in its public caption field.
 */
package label;

/**
 * A number shown with a label.
 */
public class Caption {
    int value;

    public void setValue(int value) {
        this.value = value;
    }
}
