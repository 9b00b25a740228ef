/*
 * A panel that the user taps or drags open and closed by scrolling its parent container, which
 * also holds a keyboard layout found by id. A GestureDetector toggles the state on single taps.
 * Other touches scroll the container with the finger and, on release, snap it open or closed
 * depending on how far it is scrolled. Changes are reported to an optional DrawerListener as an
 * offset with a height and as a closed flag. The parent must be a ViewGroup holding a view with
 * the keyboardLayout id.
 */
package us.evveno.android.view;

import android.content.Context;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import us.evveno.android.common.R;

public class DrawerView extends LinearLayoutCompat {
    private DrawerListener drawerListener;
    private boolean horizontal;
    /**
     * Raw screen position of the last handled touch. It is adjusted as the container scrolls, so
     * the next move's delta is measured from the new position.
     */
    private int lastTouchX;
    private int lastTouchY;
    private GestureDetector gestureDetector;
    private boolean closed = true;
    /**
     * Set by a move toward opening and cleared by a move toward closing; on release it picks which
     * snap threshold applies.
     */
    private boolean dragging;

    public DrawerView(Context context) {
        super(context);
        setupGesture();
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGesture();
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupGesture();
    }

    /**
     * A single tap toggles the state and returns true, so onTouchEvent skips its drag handling and
     * the super call for that event.
     */
    public void setupGesture() {
        horizontal = false;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (closed) {
                    open(true);
                } else {
                    close();
                }
                return true;
            }
        });
    }

    /**
     * Marks the drawer open and shows the keyboard; with animate the container is scrolled back to
     * 0. For an animated vertical open with a listener, the reported offset is normally container
     * height minus drawer height.
     */
    public void open(boolean animate) {
        closed = false;
        setKeyboardHidden(false);
        ViewGroup drawerContainer = getDrawerContainer();

        if (animate) {
            drawerContainer.scrollTo(0, 0);
        }

        DrawerListener l = drawerListener;
        if (l != null) {
            l.onClosedChanged(false);
            if (animate && !horizontal) {
                int containerHeight = drawerContainer.getHeight();
                int height = getHeight();
                int visibility = getVisibility();
                int delta = containerHeight - height;

                // The measured fallback is used when that gap is 6 px or less, or when the drawer
                // is 6 px tall or less and not GONE. Example: container 800, drawer 800, keyboard
                // 300 gives a gap of 0, so 800 + 300 − 800 = 300 is reported with height 800.
                if (delta <= 6 || height <= 6 && visibility != GONE) {
                    int scrolledHeight;
                    View keyboard = getDrawerContainer().findViewById(R.id.keyboardLayout);
                    keyboard.measure(View.MeasureSpec.makeMeasureSpec(drawerContainer.getWidth(),
                            View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                    scrolledHeight = containerHeight + keyboard.getMeasuredHeight();
                    // For a visible drawer of height 0, the drawer is measured instead, and the
                    // full container plus keyboard height is reported against that measured
                    // height.
                    if (height <= 6 && visibility != GONE) {
                        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        height = getMeasuredHeight();
                    } else {
                        scrolledHeight -= height;
                    }
                    delta = scrolledHeight;
                }

                l.onDrawerScrolled(delta, height);
            }
        }
    }

    /**
     * Reports offset 0 before onClosedChanged(true). The height is 0 when GONE; otherwise it is
     * the measured height, and the drawer is measured unconstrained first if that is still 0. The
     * keyboard is then hidden and the scroll is reset.
     */
    public void close() {
        closed = true;
        if (drawerListener != null) {
            if (getVisibility() == GONE) {
                drawerListener.onDrawerScrolled(0, 0);
            } else {
                int height = getMeasuredHeight();

                if (height == 0) {
                    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    height = getMeasuredHeight();
                }
                drawerListener.onDrawerScrolled(0, height);
            }
            drawerListener.onClosedChanged(true);
        }

        setKeyboardHidden(closed);
        getDrawerContainer().scrollTo(0, 0);
    }


    /**
     * If the container has no keyboard view, nothing happens.
     */
    public void setKeyboardHidden(boolean hidden) {
        View keyboard = getDrawerContainer().findViewById(R.id.keyboardLayout);
        if (keyboard != null) {
            keyboard.setVisibility(hidden ? GONE : VISIBLE);
        }
    }

    /**
     * Acts only when the drawer is not already GONE. An open drawer is closed first so the
     * listener sees that change, and then gets a final (0, 0).
     */
    public void hide() {
        if (getVisibility() != GONE) {
            if (!closed) {
                close();
            }
            setVisibility(GONE);

            if (drawerListener != null) {
                drawerListener.onDrawerScrolled(0, 0);
            }
        }
    }

    /**
     * Acts only from GONE; close then reports the drawer's closed height to the listener.
     */
    public void show() {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            close();
        }
    }

    public boolean isClosedState() {
        return closed;
    }

    /**
     * The direct parent is the container being scrolled and must be a ViewGroup.
     */
    public ViewGroup getDrawerContainer() {
        return (ViewGroup) getParent();
    }

    public DrawerListener getDrawerListener() {
        return drawerListener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (closed) {
            close();
        } else {
            open(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Raw screen coordinates are not affected when the container scrolls under the finger.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        boolean consumed = gestureDetector.onTouchEvent(event);
        if (!consumed) {
            ViewGroup drawerContainer = getDrawerContainer();
            int width = drawerContainer.getWidth();
            int height = drawerContainer.getHeight();
            int scrollX = drawerContainer.getScrollX();
            // A revealed drawer shows as a negative container scroll; these are snapshots taken
            // before this event's scrolling.
            int scrollY = drawerContainer.getScrollY();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (horizontal) {
                        int scroll = lastTouchX - x;
                        if (scroll > 0) {
                            dragging = true;
                            if (closed) {
                                int delta = ((View) drawerContainer.getParent()).getWidth() - getWidth();
                                if (delta <= 0) {
                                    delta = ((View) drawerContainer.getParent().getParent()).getWidth() - getWidth();
                                }
                                scrollX = -delta;
                                drawerContainer.scrollTo(scrollX, 0);
                                open(false);
                            }
                            // right to left scroll gesture
                            if (scrollX < 0) {
                                if (scroll > -scrollX) {
                                    scroll = -scrollX;
                                }
                            } else {
                                return true;
                            }
                        } else if (scroll < 0) {
                            // left to right scroll gesture
                            if (closed) {
                                return true;
                            }
                            dragging = false;
                            if (scroll > -scrollX - (width - getWidth())) {
                                drawerContainer.scrollBy(scroll, 0);
                                lastTouchX -= scroll;
                            } else {
                                close();
                                lastTouchY += (width - getWidth()) + scrollX;
                            }
                            return true;
                        } else {
                            return true;
                        }

                        drawerContainer.scrollBy(scroll, 0);
                        lastTouchX -= scroll;
                    } else {
                        // A positive scroll means the finger moved up, toward opening.
                        int scroll = lastTouchY - y;
                        if (scroll > 0) {
                            dragging = true;
                            // On the first upward move while closed, the keyboard height is found,
                            // measured at container width if it has not been laid out yet. It is
                            // added to height, the container jumps to minus that height, and the
                            // drawer opens without animation, which does not reset the scroll.
                            if (closed) {
                                View keyboard = drawerContainer.findViewById(R.id.keyboardLayout);
                                int delta = keyboard.getHeight();
                                if (delta == 0) {
                                    keyboard.measure(View.MeasureSpec.makeMeasureSpec(width,
                                            View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                                    delta = keyboard.getMeasuredHeight();
                                }
                                height += delta;
                                if (delta > 0) {
                                    scrollY = -delta;
                                    drawerContainer.scrollTo(0, scrollY);
                                }
                                open(false);
                            }
                            // bottom to top scroll gesture
                            if (scrollY < 0) {
                                if (scroll > -scrollY) {
                                    scroll = -scrollY;
                                }
                            } else {
                                return true;
                            }
                        } else if (scroll < 0) {
                            // top to bottom scroll gesture
                            if (closed) {
                                return true;
                            }
                            // A downward move follows the finger while scroll > −scrollY − (height
                            // − drawer height). Example: height 800, drawer 200, scrollY −100
                            // gives a limit of −500, so a move of −50 scrolls to −150 and reports
                            // an offset of 600 − 150 = 450. A larger move closes the drawer.
                            dragging = false;
                            if (scroll > -scrollY - (height - getHeight())) {
                                drawerContainer.scrollBy(0, scroll);
                                lastTouchY -= scroll;

                                DrawerListener l = drawerListener;
                                if (l != null) {
                                    int offset = (height - getHeight()) + drawerContainer.getScrollY();
                                    l.onDrawerScrolled(offset, getHeight());
                                }
                            } else {
                                close();
                                lastTouchY += (height - getHeight()) + scrollY;
                            }
                            return true;
                        } else {
                            return true;
                        }

                        drawerContainer.scrollBy(0, scroll);
                        lastTouchY -= scroll;

                        // Example: scrollY −300, height 800, scroll 100, drawer 200 reports 400.
                        // An offset of zero or less is not reported.
                        DrawerListener l = drawerListener;
                        if (l != null) {
                            int drawerHeight = getHeight();
                            int offset = scrollY + height + scroll - drawerHeight;
                            if (offset > 0) {
                                l.onDrawerScrolled(offset, drawerHeight);
                            }
                        }
                    }
                    return true;
                }

                // After a move toward opening, the drawer opens unless it is scrolled by 85% of
                // the size or more. If the last move was toward closing and the drawer is open, it
                // reopens only below 15%. Example: height 1000 and scrollY −200 after a downward
                // drag gives 200 ≥ 150, so it closes. A closed drawer that was not dragged stays
                // as it is.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (horizontal) {
                        if (dragging) {
                            if (-scrollX < width * 0.85) {
                                open(true);
                            } else {
                                close();
                            }
                        } else if (!closed) {
                            if (-scrollX < width * 0.15) {
                                open(true);
                            } else {
                                close();
                            }
                        }
                    } else {
                        if (dragging) {
                            if (-scrollY < height * 0.85) {
                                open(true);
                            } else {
                                close();
                            }
                        } else if (!closed) {
                            if (-scrollY < height * 0.15) {
                                open(true);
                            } else {
                                close();
                            }
                        }
                    }
                    break;
                }
            }

            // Move events return earlier, so only down, up, cancel and other unhandled actions
            // reach super.
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Offsets are sent with the height they are measured against; close sends 0, and hide sends
     * (0, 0).
     */
    public interface DrawerListener {
        /**
         * Called when a drawer's position changes.
         */
        void onDrawerScrolled(int scrolled, int scale);

        /**
         * Called when a drawer has changed its closed state
         *
         * @param closed The current state of the drawer
         */
        void onClosedChanged(boolean closed);
    }
}
