package requests;

import java.util.HashMap;

import paging.Page2D;

/**
 * The pages queued for loading, by page key.
 */
public class RequestQueue extends HashMap<Long, Page2D> {
}
