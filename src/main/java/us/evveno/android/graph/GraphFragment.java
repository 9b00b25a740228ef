/*
 * Base fragment for the graph and table screens; subclasses supply the default expression, history
 * file name, mode and title. onViewCreated finds the graph view. onActivityCreated then builds the
 * data source and a TableCellEditor tied to that view and the activity's input field. onStart
 * attaches the history panel and listeners and loads the current workspace's history through
 * reloadGraph. onResume selects the current item, routes typing to the editor and registers share
 * sources. onPause writes the history back through saveGraph. Menu actions load history from a
 * chosen text file or the library and share it as text, and view callbacks feed item, trace and
 * grid changes back into the data source and editor.
 */
package us.evveno.android.graph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import cb.AppPrefs;
import util.AppState;
import cb.ErrorInfo;
import common.Descriptor;
import common.GraphConfig;
import util.PreferenceUtils;
import common.ScreenShareSource;
import common.TextShareSource;

import history.HistoryItem;
import history.HistoryPanel;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.handlers.KeyboardPanelController;

import app.expr.LibraryIntents;

import org.json.JSONException;

import us.evveno.android.BaseActivity;
import us.evveno.android.ErrorDialogFragment;
import us.evveno.android.GraphActivity;
import us.evveno.android.calc.edu.R;
import us.evveno.android.util.ShareContentProvider;

public abstract class GraphFragment extends androidx.fragment.app.Fragment
		implements GraphViewListener {
	/**
	 * Restored from saved state; syncFullscreen applies it once the window has focus.
	 */
	private boolean fullscreen = false;
	/**
	 * Whether the grid is shown; 3D modes start with it off.
	 */
	private boolean expanded = true;
	protected GraphDataSource data_source;
	protected BaseGraphView mGraphView;
	private ImageView mExpandButton;

	public static enum GraphMode {
		graph2d, table2d, graph3d, table3d;

		/**
		 * Works by string length: 7 is a full name such as "graph3d", 5 the kind
		 * ("graph"/"table"), 2 the dimension ("2d"/"3d"). With no defMode, a short modeStr keeps
		 * only its kind and becomes 2d. A 7-char defMode wins outright. Otherwise a 5-char defMode
		 * replaces the kind and a 2-char one the dimension. Example: modeStr "table3d" with
		 * defMode "graph" gives graph3d; modeStr "3d" with defMode "table" gives table3d. An
		 * unmatched name makes valueOf throw IllegalArgumentException.
		 */
		public static GraphMode parse(String modeStr, String defMode) {
			String modeStr2d;
			String modeStr3d;

			if (defMode == null) {
				if (modeStr.length() == 7) {
					return valueOf(modeStr);
				} else {
					if (modeStr.startsWith("table")) {
						return table2d;
					} else {
						return graph2d;
					}
				}
			} else {
				if (defMode.length() == 7) {
					return valueOf(defMode);
				} else {
					if (modeStr.length() == 7) {
						modeStr2d = modeStr.substring(0, 5);
						modeStr3d = modeStr.substring(5, 7);
					} else {
						if (modeStr.length() == 5) {
							modeStr2d = modeStr;
							modeStr3d = "2d";
						} else {
							if (modeStr.length() == 2) {
								modeStr2d = "graph";
								modeStr3d = modeStr;
							} else {
								modeStr2d = "graph";
								modeStr3d = "2d";
							}
						}
					}
					if (defMode.length() == 5) {
						String defMode2d = defMode;
						return valueOf(defMode2d + modeStr3d);
					} else {
						if (defMode.length() == 2) {
							String defMode3d = defMode;
							return valueOf(modeStr2d + defMode3d);
						} else {
							return valueOf(modeStr2d + modeStr3d);
						}
					}
				}
			}
		}
	}

	/**
	 * Set in onAttach; the host activity must be a GraphActivity or that cast throws.
	 */
	protected GraphActivity activity;
	TableCellEditor cellEditor;
	private ShareActionProvider shareProvider;

	public abstract String getDefaultExpression();

	public abstract String getHistoryName();

	public abstract GraphMode getType();

	public abstract int getTitleResId();

	protected HistoryPanel history;

	public GraphMode getGraphMode() {
		return getType();
	}

	public String getTitle() {
		return getString(getTitleResId());
	}

	public editor.EditorState getEditorState() {
		return cellEditor;
	}

	public GraphDataSource getExpression() {
		return data_source;
	}

	public void onInputAction() {
		cellEditor.update();
	}

	public void refreshEditor(boolean force) {
		cellEditor.update();
	}

	public void saveWorkspace(int position) {
		saveGraph(position);
	}

	public void loadWorkspace(int position) {
		reloadGraph(position);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		syncFullscreen(hasFocus);
	}

	public void onBottomLineChanged(int bottomLine, int bottomLineHeight) {
		setRange(bottomLine, bottomLineHeight);
	}

	/**
	 * Restyles the graph view from the app preferences; onResume calls it on each return to the
	 * foreground.
	 */
	public void applyTheme(int themeId) {
		mGraphView.applyGraphStyle(AppPrefs.getPreferences(activity));
	}

	public void onHistoryChanged(int size) {
	}

	/**
	 * Only graph2d keeps the action button, which switches the activity to table2d; any other mode
	 * hides it.
	 */
	private void initActionButton() {
		View rootView = requireView().getRootView();
		ImageView button = (ImageView) rootView
				.findViewById(R.id.buttonAction);
		if (button != null) {
			if (getType() == GraphMode.graph2d) {
				button.setOnClickListener(v -> activity.setGraphMode(GraphMode.table2d.name()));
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	private void initExpandButton() {
		View rootView = requireView().getRootView();
		mExpandButton = rootView.findViewById(R.id.buttonExpand);
		if (mExpandButton != null) {
			GraphMode mode = getType();
			if (mode == GraphMode.table2d) {
				mExpandButton.setVisibility(View.GONE);
			} else {
				if (mode == GraphMode.graph3d || mode == GraphMode.table3d) {
					expanded = false;
				}
				mExpandButton.setVisibility(View.VISIBLE);
				mExpandButton.setImageState(new int[]{}, false);
				// The click only asks the view to change the grid; expanded itself changes only in
				// onShowGridChanged.
				mExpandButton
						.setOnClickListener(v -> mGraphView.setShowGrid(!expanded));
				// Applies the starting state to both the view and the button icon, since after
				// this the state changes only through the view's onShowGridChanged callback.
				setGridShown(expanded);
				onShowGridChanged(expanded);
			}
		}
	}

	private void initProgressBar() {
		View rootView = requireView().getRootView();
		ProgressBar progressBar = (ProgressBar) rootView
				.findViewById(R.id.progress);
		mGraphView.setProgressBar(progressBar);
	}

	/**
	 * The keyboard panel may be absent, in which case only the graph view listener is set.
	 */
	private void attachListeners() {
		KeyboardPanelController p = activity.getKeyboard();
		if (p != null) {
			p.setCellEditor(cellEditor);
			p.setup(activity, AppPrefs.getKeyboardSettings(activity));
		}
		mGraphView.setGraphViewListener(this);
	}

	/**
	 * Workspace 1 uses the bare history name and workspace 3 uses name + "3". JSON and IO failures
	 * are only logged, and the stream is closed on every path.
	 */
	private void writeHistoryFile(Context context,
																GraphDataSource dataSource, String historyName, int position) {
		FileOutputStream out = null;
		try {
			String jsonString = dataSource.toJsonString();
			out = context
					.openFileOutput(position > 1 ? historyName + position
							: historyName, Context.MODE_PRIVATE);
			out.write(jsonString.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (JSONException e) {
			Log.e("GraphFragment", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GraphFragment", e.getMessage(), e);
		} finally {
			BaseActivity.closeQuietly(out);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		EditText inputView = activity.getInputView();

		// Set up datasource
		TableCellEditor cellEditor;

		// Each call starts from an empty data source; its items are filled in by reloadGraph from
		// onStart.
		data_source = new GraphDataSource();

		// The local shadows the field, and both hold the same editor. mGraphView must already be
		// set by onViewCreated.
		this.cellEditor = cellEditor = new TableCellEditor(data_source,
				mGraphView, inputView);
		// A link handled from onStart shows its rows in the input before onResume hands it over.
		cellEditor.setInput(inputView.getText());
		// The full version keeps 10 history entries and 1000 points, otherwise 5 and 10; the graph
		// view gets the same history cap as the editor.
		cellEditor.setHistorySize(PreferenceUtils.isFullVersion() ? 10 : 5);

		mGraphView.setMaxHistorySize(cellEditor.getHistorySize());
		mGraphView.setMaxPointsSize(PreferenceUtils.isFullVersion() ? 1000 : 10);

		setHasOptionsMenu(true);

		activity.initKeyboard(inputView);

		initExpandButton();
		initActionButton();
		initProgressBar();
		if (savedInstanceState != null) {
			fullscreen = savedInstanceState.getBoolean("fullscreen");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 123) {
				Uri file = data.getData();
				if (file != null) {
					ParcelFileDescriptor fd;

					try {
						ContentResolver contentResolver = activity
								.getContentResolver();
						fd = contentResolver.openFileDescriptor(file, "r");
					} catch (FileNotFoundException | SecurityException e) {
						Log.e("GraphFragment", "File not found", e);
						// If the picked file cannot be opened, the error is logged and nothing is
						// loaded.
						return;
					}
					FileDescriptor fileDesc = fd.getFileDescriptor();
					Reader reader = new InputStreamReader(new FileInputStream(fileDesc), StandardCharsets.UTF_8);
					StringBuilder text = new StringBuilder();
					char[] chars = new char[1024];
					try {
						// Reads in 1024-char chunks until read reports end of stream.
						for (int count; (count = reader.read(chars)) > 0; ) {
							text.append(chars, 0, count);
						}
						if (text.length() > 0) {
							String dataStr = text.toString();
							// Text starting with "{" is treated as JSON history, anything else as
							// plain text.
							if (dataStr.startsWith("{")) {
								cellEditor.loadJson(dataStr);
							} else {
								cellEditor.loadText(dataStr);
							}
							// Saving and then reloading stores the loaded content in the current
							// workspace's file and redraws from it. An empty file changes nothing.
							saveGraph(activity.getWorkspace());
							reloadGraph(activity.getWorkspace());
						}
					} catch (IOException e) {
						Log.e("GraphFragment", e.getMessage(), e);
					} finally {
						try {
							reader.close();
						} catch (IOException e) {
							Log.e("GraphFragment", e.getMessage(), e);
						}
						try {
							fd.close();
						} catch (IOException e) {
							Log.e("GraphFragment", e.getMessage(), e);
						}
					}
				}
			} else if (requestCode == 124) {
				String data_str = data.getStringExtra("history");
				cellEditor.loadJson(data_str);

				saveGraph(activity.getWorkspace());
				reloadGraph(activity.getWorkspace());
			}
		}
	}

	public void setGridShown(boolean on) {
		mGraphView.setShowGrid(on);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (GraphActivity) activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Captured for the save-to-library listener, which gets this data source.
		GraphDataSource dataSource = data_source;
		// Only the full version adds the fullscreen toggle, whose check mark follows the
		// fullscreen state.
		if (PreferenceUtils.isFullVersion()) {
			menu.setGroupVisible(R.id.menuActions, true);
			MenuItem item = menu.add(R.id.menuActions, 0, 0,
					R.string.fullscreen_menu);
			item.setCheckable(true);
			item.setChecked(fullscreen);
			item.setOnMenuItemClickListener(clicked -> {
				if (fullscreen) {
					setFullscreen(false);
					clicked.setChecked(false);
					return true;
				}
				setFullscreen(true);
				clicked.setChecked(true);
				return true;
			});
		}
		MenuItem menuItem = menu.findItem(R.id.menuLoad);
		menuItem.setVisible(true);
		// "3d" for graph3d and table3d, "2d" otherwise; it tells the library listeners which kind
		// of graph is loaded or saved.
		String type = getType().name().endsWith("3d") ? "3d" : "2d";
		Menu subMenu = menuItem.getSubMenu();
		subMenu.add(R.string.load_from_library_menu).setOnMenuItemClickListener(
				LibraryIntents.openClickListener(this, type));
		subMenu.add(R.string.load_as_text_menu).setOnMenuItemClickListener(
				clicked -> {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("text/plain");
					try {
						startActivityForResult(Intent.createChooser(intent,
								getString(R.string.load_as_text_menu)), 123);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(activity, "Not found", Toast.LENGTH_LONG).show();
					}
					return true;
				});
		menuItem = menu.findItem(R.id.menuSave);
		menuItem.setVisible(true);
		subMenu = menuItem.getSubMenu();
		subMenu.add(R.string.save_to_library_menu).setOnMenuItemClickListener(
				LibraryIntents.saveClickListener(getActivity(), dataSource, type));
		menuItem = subMenu.add(R.string.save_as_text_menu);
		// An existing provider on the item is reused; otherwise one is created and attached.
		shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
		if (shareProvider ==  null) {
			shareProvider = new ShareActionProvider(activity);
			MenuItemCompat.setActionProvider(menuItem, shareProvider);
		}
		initShareItem(menuItem);
	}

	@Override
	public void onPause() {
		// The history and graph preferences are written every time the fragment leaves the
		// foreground.
		saveGraph(activity.getWorkspace());
		super.onPause();
	}

	@Override
	public void onError(Descriptor errInfo) {
		if (errInfo != null) {
			// errInfo must be an ErrorInfo for this cast to succeed.
			ErrorDialogFragment.newInstance(
					(ErrorInfo) errInfo, mGraphView.getRootView()).show(getParentFragmentManager(), null);
		}
	}

	@Override
	public void onSelectionChanged(int selected) {
		// The table's delete: an emptied item is removed by the editor's delete.
		cellEditor.selectItem(selected, null);
		cellEditor.setText("", -1);
		cellEditor.onDelete();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyTheme(0);
		EditText inputView = activity.getInputView();
		if (inputView.isEnabled()) {
			inputView.requestFocus();
			// The input text is re-read, and the stored selection is reapplied together with it.
			cellEditor.setInput(inputView.getText());
			int selected = data_source.getSelected();
			cellEditor.selectItem(selected, cellEditor.getCurrentText());
			// Typing reaches the editor from here on.
			activity.getInputHelper().setListener(cellEditor);
		}
		// Registered on each resume so the "Text" and "Screen" share sources point at this
		// fragment's current data and view.
		ShareContentProvider.register("Text", new TextShareSource(activity,
				data_source));
		ShareContentProvider.register("Screen", new ScreenShareSource(
				activity, mGraphView));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only true is stored; onActivityCreated reads a missing key as false.
		if (fullscreen) {
			outState.putBoolean("fullscreen", true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The activity may have no history panel; the field then holds null.
		HistoryPanel h = history = activity.getHistoryPanel();
		if (h != null) {
			h.attachEditor(cellEditor);
		}
		attachListeners();
		// Each start reloads the workspace's saved history and graph config.
		reloadGraph(activity.getWorkspace());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before onActivityCreated, which hands mGraphView to the cell editor.
		mGraphView = view.findViewById(R.id.graphView);
		final View fabView = view.findViewById(R.id.errorFab);
		// The error button shows whatever error the graph view currently holds.
		fabView.setOnClickListener(v -> onError(mGraphView.getErrorInfo()));
		mGraphView.setErrorView(fabView);
		mGraphView.setDictionary(AppState.dictionary);
	}

	private void initShareItem(MenuItem item) {
		if (shareProvider != null) {
		// The share intent is built once; only its text changes per click.
		Intent intent = new Intent(Intent.ACTION_SEND);
		Activity activity = getActivity();
		String title;
		if (activity != null) {
			title = activity.getTitle().toString();
		} else {
			// Without an activity, the numeric title resource id stands in for the title.
			title = "" + getTitleResId();
		}
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, title + ".txt");
		intent.putExtra(Intent.EXTRA_SUBJECT, title + ".txt");
		shareProvider.setShareHistoryFileName("share_history_graph_text.xml");
		shareProvider.setShareIntent(intent);
		item.setOnMenuItemClickListener(clicked -> {
			// Fill in the current history text just before sharing
			intent.putExtra(Intent.EXTRA_TEXT, data_source.toText());
			// Returning false lets the menu's default handling run after the text is filled in.
			return false;
		});
	}
	}

	@Override
	public void onTraceChanged(int index, String trace) {
		// A negative index is ignored.
		if (index >= 0) {
			cellEditor.selectCell(index, trace);
		}
	}

	@Override
	public void onShowGridChanged(boolean showGrid) {
		expanded = showGrid;
		// The state_expanded drawable state switches the button icon between shown and hidden
		// grid.
		mExpandButton.setImageState(showGrid?new int[]{android.R.attr.state_expanded}:new int[]{}, false);
	}

	@Override
	public void onItemChanged(GraphItem item) {
		if (item != null) {
			// An item with an id replaces the stored item with the same id, and the editor
			// reselects it if it is the selected one. An item with id -1 gets a new id through
			// createItem, is added, and the selection is reapplied. The editor is refreshed in
			// every case, even for a null item.
			if (item.getIndex() != -1) {
				List<HistoryItem> items = data_source.getItems();
				for (int i = 0; i < items.size(); i++) {
					if (((GraphItem) items.get(i)).getIndex() == item.getIndex()) {
						items.set(i, item);
						if (i == data_source.getSelected()) {
							cellEditor.selectItem(i, null);
						}
						break;
					}
				}
			} else {
				data_source.addItem(data_source.createItem(item.getText(), item));
				cellEditor.selectItem(data_source.getSelected(), null);
			}
		}
		cellEditor.update();
	}

	public GraphDataSource getDataSource() {
		return data_source;
	}

	public TableCellEditor getCellEditor() {
		return cellEditor;
	}

	public void onPositionChanged(float x, float y) {
	}

	@Override
	public void onRangeChanged(float min, float max) {
	}

	public void setRange(int width, int height) {
		// mGraphView is null until onViewCreated, so earlier calls do nothing.
		if (mGraphView != null) {
			mGraphView.setRange(width, height);
		}
	}

	private void setFullscreen(boolean on) {
		if (on) {
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			// When the system bars come back, the state drops to non-fullscreen; when focus
			// returns, the flag read from the window wins.
			decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					setFullscreen(false);
				}
			});
			decorView.setOnFocusChangeListener((v, hasFocus) -> {
				if (hasFocus) {
					boolean isFullscreen = (v.getSystemUiVisibility()
							& View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
					if (isFullscreen != fullscreen) {
						setFullscreen(isFullscreen);
					}
				}
			});
			// Immersive mode hides the status and navigation bars. Switching off only tells the
			// activity.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			activity.setFullscreenMode(true);
		} else {
			activity.setFullscreenMode(false);
		}
		fullscreen = on;
	}

	/**
	 * Re-applies the fullscreen state when the window's system UI flags no
	 * longer match it.
	 *
	 * @param hasFocus
	 *            if true then syncs, otherwise no-op.
	 */
	public void syncFullscreen(boolean hasFocus) {
		if (hasFocus && activity != null) {
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			final boolean isFullscreen = (decorView.getSystemUiVisibility() &
					View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
			if (isFullscreen != fullscreen) {
				// Re-applies the stored state rather than the window's current one.
				setFullscreen(fullscreen);
			}
		}
	}

	public void reloadGraph(int position) {
		// Graph config and history are both kept per workspace position.
		GraphConfig config = AppPrefs.getGraphConfig(activity, position);
		mGraphView.onDataChanged();

		mGraphView.applyPreferences(config);

		String historyName = getHistoryName();
		if (historyName != null) {
			GraphActivity.loadHistory(activity, data_source, historyName,
					position);
			// When no history was loaded, workspace 1 (or lower) starts from the default
			// expression and other workspaces start from an empty one.
			if (data_source.getCount() == 0) {
				if (position <= 1) {
					String defaultExpression = getDefaultExpression();
					data_source.setDefault(defaultExpression);
				} else {
					data_source.setDefault("");
				}
			}
		} else {
			// Without a history name nothing is read from a file; the default expression is always
			// used.
			String defaultExpression = getDefaultExpression();
			data_source.setDefault(defaultExpression);
			// Nor does it take a link's rows: the link is dropped, not left to switch modes later.
			activity.getIntent().setData(null);
		}
		EditText inputView = activity.getInputView();
		cellEditor.setInput(inputView.getText());
		// The selection is re-applied; the input shows the selected item's own text.
		cellEditor.selectItem(data_source.getSelected(), cellEditor.getCurrentText());
		cellEditor.update();
	}

	public void saveGraph(int position) {
		String historyName = getHistoryName();
		Context context = requireContext();
		// A history file is written only when the subclass names one and position is above 0. The
		// graph view's preferences are handled for any position.
		if (historyName != null && position > 0) {
			GraphDataSource dataSource = data_source;
			if (dataSource != null) {
				writeHistoryFile(context, dataSource, historyName, position);
			}
		}
		if (mGraphView != null) {
			SharedPreferences preferences = AppPrefs.getGraphPreferences(
					context, position);
			mGraphView.loadPreferences(preferences);
		}
	}

	public void stopEditing() {
		// cellEditor stays null until onActivityCreated, so earlier calls do nothing.
		if (cellEditor != null) {
			cellEditor.stopEditing();
		}
	}
}
