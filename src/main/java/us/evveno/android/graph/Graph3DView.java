/*
 * Renders each data item's surface as projected, shaded quads painted back to front, turned by
 * drag and scaled by pinch. updateData replaces every MeshLoader and asks each for cell indexes
 * -20 to 20 on both axes. The shared listener posts a refresh when pages arrive or loading stops,
 * and records a loader error. drawContent projects each cached cell's four corners, shades the
 * cell by its slope, sorts all quads by depth and fills them. The loaders and meshes lists stay
 * matched by index, and clearLoaders empties both before a new load and on detach.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cb.Preferences;
import mesh.MeshCache;
import paging.Cell;
import paging.MeshSet;
import paging.MeshSource;
import paging.Page3D;
import paging.PageCache;
import sb.DecimalValue;
import us.evveno.android.lib.AppServices;

/**
 * The 3D graph: z = f(x, y) of each item over [-range, range]², drawn as shaded quads (with the
 * mesh lines when graph3DStyle is "mesh"), seen from the camera's latitude and longitude.
 * Dragging turns the camera and reports it through onRangeChanged(longitude, latitude).
 */
public class Graph3DView extends BaseGraphView {
	/**
	 * Cells across each axis, half on each side of the origin, so 20 cells of STEP 0.25 reach ±5.
	 */
	private static final int CELLS = 40;
	private static final BigDecimal STEP = new BigDecimal("0.25");

	private GraphStyle style;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG), linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Camera angles in degrees, and a zoom factor that the pinch handler keeps between 0.2 and 10.
	 */
	private float cameraLat = 15, cameraLong = 15, cameraZoom = 1;
	private boolean meshLines = true, showGrid;
	private final List<MeshLoader> loaders = new ArrayList<>();
	private final List<MeshSet> meshes = new ArrayList<>();

	public Graph3DView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		style = GraphStyle.fromAttributes(context, attrs);
		textPaint.setColor(style.textColor);
		textPaint.setTextSize(style.textSize);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(style.gridColor);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A quarter degree per pixel dragged. The double modulo wraps negative values,
				// e.g. -10 becomes 350; latitude is clamped to ±90 instead of wrapping.
				cameraLong = ((cameraLong + dx / 4) % 360 + 360) % 360;
				cameraLat = Math.max(-90, Math.min(90, cameraLat - dy / 4));
				// Reports the camera through the same listener call that Graph2DView uses for its
				// x range.
				if (graphViewListener != null)
					graphViewListener.onRangeChanged(cameraLong, cameraLat);
				requestRedraw();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The factor multiplies the current zoom and is then clamped, e.g. 8 times 2 stops
				// at 10.
				cameraZoom = Math.max(0.2f, Math.min(10, cameraZoom * d.getScaleFactor()));
				requestRedraw();
				return true;
			}
		});
	}

	public static void refresh(Graph3DView view) {
		if (view.progressBar != null)
			view.progressBar.setVisibility(View.GONE);
		if (view.errorView != null)
			view.errorView.setVisibility(view.errorInfo != null ? View.VISIBLE : View.GONE);
		view.requestRedraw();
	}

	public GraphStyle getSettings() {
		return style;
	}

	public float getCameraLat() {
		return cameraLat;
	}

	public float getCameraLong() {
		return cameraLong;
	}

	public void setCameraLat(float lat) {
		cameraLat = lat;
	}

	public void setCameraLong(float lng) {
		cameraLong = lng;
	}

	/**
	 * The loaded meshes, one per item.
	 */
	public List<MeshSet> getMeshes() {
		return meshes;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A pinch in progress keeps the drag handler from also turning the camera.
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void updateData(GraphDataSource dataSource, String selectedKey) {
		// Old loaders are shut down and both lists emptied before new ones are added, so loader
		// and mesh indexes keep matching.
		clearLoaders();
		errorInfo = null;
		MeshCache cache = new MeshCache();
		// One listener serves every loader, and each callback posts its work to the UI thread.
		GraphControlListener listener = new GraphControlListener() {
			public void onStart() {
				post(() -> {
					if (progressBar != null)
						progressBar.setVisibility(View.VISIBLE);
				});
			}

			public void onStop() {
				// Of the loaders that have an error, the last one in the list decides errorInfo.
				for (MeshLoader l : loaders)
					if (l.getLastError() != null)
						errorInfo = l.getLastError();
				post(new Graph3DRefreshTask(Graph3DView.this));
			}

			public void onEvent(Page3D page) {
				post(new Graph3DRefreshTask(Graph3DView.this));
			}
		};
		for (Object o : dataSource.getItems()) {
			String text = ((GraphItem) o).getText();
			if (text == null || text.trim().length() == 0)
				continue;
			// Step 0.25 along both axes; a cell index times STEP gives its graph coordinate.
			MeshSource source = new MeshSource(null, null, null, null, new DecimalValue(STEP), new DecimalValue(STEP), false);
			MeshLoader loader = new MeshLoader(new PageCache(CELLS / 2, CELLS / 2, 1), cache.parse(text, AppServices.getDefaults()), source, listener);
			loaders.add(loader);
			// Cell indexes -20 to 20 on both axes, which is -5 to 5 in graph units.
			meshes.add(loader.loadMesh(-CELLS / 2, CELLS / 2, -CELLS / 2, CELLS / 2));
		}
		requestRedraw();
	}

	private void clearLoaders() {
		for (MeshLoader l : loaders)
			l.shutdown();
		loaders.clear();
		meshes.clear();
	}

	/**
	 * A projected cell: the screen points of its four corners, the summed depth of those corners,
	 * and its shaded colour.
	 */
	private static final class Quad implements Comparable<Quad> {
		final float[] xy = new float[8];
		float depth;
		int color;

		public int compareTo(Quad o) {
			// Reversed compare, so sorting puts the largest depth first; that quad is drawn first
			// and lies under the rest.
			return Float.compare(o.depth, depth);
		}
	}

	@Override
	void drawContent(Canvas canvas) {
		canvas.drawColor(style.backgroundColor);
		int w = getWidth(), h = getHeight();
		double lat = Math.toRadians(cameraLat), lng = Math.toRadians(cameraLong);
		double sinLat = Math.sin(lat), cosLat = Math.cos(lat), sinLng = Math.sin(lng), cosLng = Math.cos(lng);
		// Half width in graph units: 20 × 0.25 = 5.
		double range = CELLS / 2 * STEP.doubleValue();
		// Pixels per graph unit; e.g. an 800 px short side gives 800 / 16 = 50 at zoom 1, so the
		// 10-unit square spans 500 px before rotation.
		float k = (float) (Math.min(w, h) / (3.2 * range) * cameraZoom);
		List<Quad> quads = new ArrayList<>();
		for (int m = 0; m < meshes.size(); m++) {
			int base = style.seriesColors[m % style.seriesColors.length];
			for (Page3D page : meshes.get(m)) {
				// Pages that are not cached yet, or have no cells, are skipped until a later
				// refresh.
				if (!page.cached || page.cells == null)
					continue;
				for (int y = 0; y < page.sizeY; y++) {
					for (int x = 0; x < page.sizeX; x++) {
						// Corners in the order (x,y), (x+1,y), (x+1,y+1), (x,y+1), so the path
						// goes round the cell.
						Cell[] c = {page.cellAt(x, y), page.cellAt(x + 1, y), page.cellAt(x + 1, y + 1), page.cellAt(x, y + 1)};
						Quad q = new Quad();
						boolean ok = true;
						double[] wz = new double[4];
						for (int i = 0; i < 4 && ok; i++) {
							double z = c[i].value;
							// A NaN or infinite corner drops the whole quad and leaves a hole.
							if (Double.isNaN(z) || Double.isInfinite(z)) {
								ok = false;
								break;
							}
							// z is clamped to ±range, so the surface stays within the same ±5 box
							// as x and y.
							z = Math.max(-range, Math.min(range, z));
							wz[i] = z;
							double wx = c[i].x * STEP.doubleValue(), wy = c[i].y * STEP.doubleValue();
							// The point is rotated about z by the longitude, then tilted by the
							// latitude. Screen y mixes ry and z, and depth is the remaining
							// component; e.g. at latitude 0 the screen shows rx against z, and
							// depth is ry.
							double rx = wx * cosLng - wy * sinLng, ry = wx * sinLng + wy * cosLng;
							q.xy[2 * i] = (float) (w / 2f + rx * k);
							q.xy[2 * i + 1] = (float) (h / 2f - (ry * sinLat + z * cosLat) * k);
							// Summed over the four corners rather than averaged, which gives the
							// same sort order.
							q.depth += (float) (ry * cosLat - z * sinLat);
						}
						if (!ok)
							continue;
						// Lambert shade from the slope of the quad, light from the camera.
						double s = STEP.doubleValue();
						// Slopes along the cell's x and y edges from corner 0. light is the z part
						// of the unit normal, e.g. 1 for a flat quad and 0.707 for a 45° slope (nx
						// = 1).
						double nx = -(wz[1] - wz[0]) / s, ny = -(wz[3] - wz[0]) / s;
						double light = Math.abs(1 / Math.sqrt(nx * nx + ny * ny + 1));
						// Brightness from 0.35 to 1; e.g. light 0.707 gives about 0.81 of the base
						// colour.
						float f = (float) (0.35 + 0.65 * light);
						q.color = Color.rgb((int) (Color.red(base) * f), (int) (Color.green(base) * f), (int) (Color.blue(base) * f));
						quads.add(q);
					}
				}
			}
		}
		Collections.sort(quads);
		Path path = new Path();
		// Each quad is filled and then outlined before the next one, so nearer quads cover both
		// the fills and the lines behind them.
		for (Quad q : quads) {
			path.reset();
			path.moveTo(q.xy[0], q.xy[1]);
			for (int i = 1; i < 4; i++)
				path.lineTo(q.xy[2 * i], q.xy[2 * i + 1]);
			path.close();
			fillPaint.setColor(q.color);
			canvas.drawPath(path, fillPaint);
			if (meshLines)
				canvas.drawPath(path, linePaint);
		}
		// Camera readout in whole degrees in the top left corner.
		canvas.drawText(Math.round(cameraLat) + "\u00b0 / " + Math.round(cameraLong) + "\u00b0", 8, textPaint.getTextSize() + 8, textPaint);
	}

	@Override
	public void onDataChanged() {
		// Unlike updateData, this starts no new loaders; nothing is drawn until data is supplied
		// again.
		clearLoaders();
		errorInfo = null;
		requestRedraw();
	}

	@Override
	public Paint getTextPaint() {
		return textPaint;
	}

	@Override
	public void applyPreferences(Preferences preferences) {
		super.applyPreferences(preferences);
		// Mesh lines stay on unless graph3DStyle is set to something other than "mesh".
		meshLines = "mesh".equals(preferences.getSharedPreferences().getString("graph3DStyle", "mesh"));
	}

	@Override
	public void loadPreferences(SharedPreferences preferences) {
	}

	@Override
	public void applyGraphStyle(SharedPreferences preferences) {
		style = GraphStyle.fromPreferences(getContext(), preferences, style);
		textPaint.setColor(style.textColor);
		linePaint.setColor(style.gridColor);
		requestRedraw();
	}

	@Override
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
		if (graphViewListener != null)
			graphViewListener.onShowGridChanged(showGrid);
		requestRedraw();
	}

	@Override
	public void setTrace(int position, String trace) {
	}

	@Override
	public void setRange(int bottomLine, int height) {
		this.bottomLine = bottomLine + height;
		this.bottomLineHeight = height;
	}

	@Override
	protected void onDetachedFromWindow() {
		clearLoaders();
		super.onDetachedFromWindow();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Graph3DSavedState state = new Graph3DSavedState(super.onSaveInstanceState());
		state.cameraLat = cameraLat;
		state.cameraLong = cameraLong;
		state.cameraZoom = cameraZoom;
		// Saves the fixed extent, -5.00 to 5.00 from STEP × ±20; restore reads back only the
		// camera.
		state.xMin = state.yMin = STEP.multiply(BigDecimal.valueOf(-CELLS / 2));
		state.xMax = STEP.multiply(BigDecimal.valueOf(CELLS / 2));
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Any other state type goes to the superclass unchanged.
		if (!(state instanceof Graph3DSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		Graph3DSavedState s = (Graph3DSavedState) state;
		super.onRestoreInstanceState(s.getSuperState());
		cameraLat = s.cameraLat;
		cameraLong = s.cameraLong;
		cameraZoom = s.cameraZoom;
	}
}
