/*
 * Base for items shown with a caption; text is public and set by subclasses such as ErrorInfo.
 */
package common;

/** Something shown with a caption, such as an error badge in a legend. */
public class Descriptor {

    public String text;
}
