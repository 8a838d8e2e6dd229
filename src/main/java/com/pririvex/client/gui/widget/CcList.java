package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A scrolling list of caller-supplied rows. The list owns selection, wheel scrolling, and a
 * draggable scroll bar; row <em>content</em> is delegated to a {@link Row}, which can draw plain
 * labels or contain its own sub-buttons.
 *
 * <p><strong>Click routing.</strong> A press on a row selects it, then asks {@link Row#click(double,
 * double, int, int, int) the row} whether it consumed the click. Only an unconsumed primary press
 * counts towards a double-click: a second such press on the same row within {@value
 * #DOUBLE_CLICK_MS}ms {@linkplain #onActivate activates} it. Enter does the same from the keyboard.
 *
 * <p><strong>Drag reordering.</strong> While {@link #onReorder} is wired, dragging a pressed row
 * further than {@value #REORDER_THRESHOLD} pixels reorders it. While reordering, an insertion line
 * shows the drop slot and the list auto-scrolls when the pointer leaves the viewport's top or
 * bottom edge. Without a handler the scroll bar is the only drag affordance.
 */
public class CcList extends CcWidget {
	/** Width of the scroll bar strip, in gui pixels. */
	private static final int BAR_W = 5;

	/** Wheel rows scrolled per detent. */
	private static final float WHEEL_ROWS = 1F;

	/** Milliseconds within which a second press on the same row activates it. */
	private static final long DOUBLE_CLICK_MS = 350L;

	/**
	 * Drift, in pixels, that promotes a press on a row to a reorder drag. Below this the release
	 * counts as a click.
	 */
	private static final double REORDER_THRESHOLD = 4D;

	/** Draws one list row; owns its hit testing and sub-controls. */
	public interface Row {
		/** Draws the row fitted to {@code width × height}; {@code mx}/{@code my} are absolute. */
		void draw(CrosshairCanvas c, int x, int y, int width, int height, boolean hovered, boolean selected,
				int mx, int my, float partialTick);

		/**
		 * Handles a press at row-local coordinates, after the list has selected the row. Return
		 * {@code true} when the row fully owns the click (a press aimed at a sub-button), so the
		 * list neither counts it towards a double-click nor starts a reorder drag. The default
		 * ignores the click.
		 *
		 * @param rowWidth the fitted row width, to locate trailing controls
		 */
		default boolean click(double localX, double localY, int button, int rowWidth, int rowHeight) {
			return false;
		}
	}

	/** Fired when the selected row changes, with the new index (-1 for none). */
	@FunctionalInterface
	public interface SelectListener {
		void onSelect(int index);
	}

	/** Fired when a row is activated by double-click or Enter. */
	@FunctionalInterface
	public interface ActivateListener {
		void onActivate(int index);
	}

	/** Fired when a drag moved the row at {@code from} into slot {@code to}. */
	@FunctionalInterface
	public interface ReorderListener {
		void onReorder(int from, int to);
	}

	private final List<Row> rows = new ArrayList<>();
	private final int rowHeight;
	private int selected = -1;
	private double scroll;
	private boolean drawBackground = true;
	private Component emptyText = TextCompat.empty();
	private SelectListener onSelect;
	private ActivateListener onActivate;
	private ReorderListener onReorder;

	private boolean draggingBar;

	/** Grab offset inside the scroll bar's thumb while dragging it. */
	private double barGrabOffset;

	/** Row pressed for a possible double-click or reorder, or -1. */
	private int pressRow = -1;

	/** Y of the press, against which drift promotes to reorder. */
	private double pressY;

	/** Whether the current drag is a reorder. */
	private boolean reordering;

	/** Live drag y, drawn as the insertion indicator. */
	private double dragY;

	private long lastClickTime;
	private int lastClickRow = -1;

	public CcList(int x, int y, int width, int height, int rowHeight) {
		super(x, y, width, height);
		// Rows shorter than 8 pixels are raised to 8, so rowAt, dropIndex and the page size never
		// divide by zero.
		this.rowHeight = Math.max(8, rowHeight);
	}

	// ---- content -----------------------------------------------------------------------------

	/**
	 * Replaces the rows. Keeps the selection *index* if it still exists, otherwise moves it to the
	 * last row (or none when empty); controllers that reorder or delete must fix up their own
	 * selected item.
	 */
	public void setRows(List<? extends Row> newRows) {
		rows.clear();
		if (newRows != null) {
			for (Row r : newRows) {
				if (r != null) rows.add(r);
			}
		}
		// Selection keeps its index if it is still in range and is otherwise pulled to the last
		// row. onSelect is not fired here.
		if (selected >= rows.size()) selected = rows.isEmpty() ? -1 : rows.size() - 1;
		// Any pending press or reorder refers to an index from the old rows, so it is dropped.
		pressRow = -1;
		reordering = false;
		clampScroll();
	}

	public List<Row> rows() {
		return Collections.unmodifiableList(rows);
	}

	// ---- configuration -----------------------------------------------------------------------

	public CcList onSelect(SelectListener listener) {
		this.onSelect = listener;
		return this;
	}

	public CcList onActivate(ActivateListener listener) {
		this.onActivate = listener;
		return this;
	}

	/** Enables drag reordering — the callback is the drag being "wired". */
	public CcList onReorder(ReorderListener listener) {
		this.onReorder = listener;
		return this;
	}

	/** Paints the bezel and fill behind the list. Default on. */
	public CcList drawBackground(boolean value) {
		this.drawBackground = value;
		return this;
	}

	/** Text painted in the viewport while {@link #rows} is empty. */
	public CcList emptyText(Component text) {
		this.emptyText = text == null ? TextCompat.empty() : text;
		return this;
	}

	public int rowHeight() {
		return rowHeight;
	}

	// ---- selection ---------------------------------------------------------------------------

	public int selected() {
		return selected;
	}

	public void setSelected(int index) {
		this.selected = index >= 0 && index < rows.size() ? index : -1;
		if (selected >= 0) scrollToRow(selected);
	}

	private void select(int index) {
		int i = index >= 0 && index < rows.size() ? index : -1;
		if (i == selected) return;
		selected = i;
		if (i >= 0) scrollToRow(i);
		if (onSelect != null) onSelect.onSelect(i);
	}

	/** Scrolls the minimum amount that brings {@code index} fully into view. */
	public void scrollToRow(int index) {
		if (index < 0 || index >= rows.size()) return;
		// With rowHeight 20, index 7 spans 140..160. In a 100-pixel viewport at scroll 0, the
		// bottom sits past 100, so scroll becomes 60.
		double top = (double) index * rowHeight;
		double bottom = top + rowHeight;
		if (top < scroll) scroll = top;
		else if (bottom > scroll + viewportH()) scroll = bottom - viewportH();
		clampScroll();
	}

	// ---- scrolling ---------------------------------------------------------------------------

	public double scroll() {
		return scroll;
	}

	public void setScroll(double value) {
		this.scroll = value;
		clampScroll();
	}

	private int viewportX() {
		return getX() + 1;
	}

	private int viewportY() {
		return getY() + 1;
	}

	private int viewportH() {
		return Math.max(0, getHeight() - 2);
	}

	private int rowWidth() {
		int inner = Math.max(0, getWidth() - 2);
		return needsBar() ? Math.max(0, inner - BAR_W - 1) : inner;
	}

	private int contentHeight() {
		return rows.size() * rowHeight;
	}

	private double maxScroll() {
		return Math.max(0, contentHeight() - viewportH());
	}

	private boolean needsBar() {
		return contentHeight() > viewportH();
	}

	private void clampScroll() {
		// NaN fails every comparison, so it must be caught explicitly or it would pass through the
		// upper clamp.
		if (Double.isNaN(scroll) || scroll < 0) scroll = 0;
		double m = maxScroll();
		if (scroll > m) scroll = m;
	}

	/** Row under a screen y, or -1. */
	private int rowAt(double my) {
		double local = my - viewportY() + scroll;
		if (local < 0) return -1;
		// Local is non-negative here, so the cast truncates downward, like floor.
		int i = (int) (local / rowHeight);
		return i < rows.size() ? i : -1;
	}

	private int barX() {
		return getX() + getWidth() - 1 - BAR_W;
	}

	/** Drawn length of the scroll thumb, proportional to the visible share of the content. */
	private int thumbH() {
		int vh = viewportH();
		int ch = Math.max(1, contentHeight());
		// The product is taken in long so it cannot overflow int. For example, a 100-pixel
		// viewport over 400 pixels of content gives a 25-pixel thumb. The thumb is never shorter
		// than 10 pixels.
		return Math.max(10, Math.min(vh, (int) ((long) vh * vh / ch)));
	}

	private int thumbY() {
		double m = maxScroll();
		int travel = viewportH() - thumbH();
		// For example, scroll 150 of maxScroll 300 with 75 pixels of travel puts the thumb 38
		// pixels down.
		return viewportY() + (m <= 0 ? 0 : (int) Math.round(scroll / m * travel));
	}

	// ---- input -------------------------------------------------------------------------------

	@Override
	protected boolean onPress(double mx, double my, int button) {
		// Any primary press at or right of the bar's left edge goes to the bar while one is shown.
		if (needsBar() && button == 0 && mx >= barX()) {
			int ty = thumbY();
			int th = thumbH();
			if (my >= ty && my < ty + th) barGrabOffset = my - ty;
			else {
				// A press on the track outside the thumb centres the thumb on the pointer and
				// jumps there.
				barGrabOffset = th / 2D;
				scrollBarTo(my);
			}
			draggingBar = true;
			return true;
		}

		int i = rowAt(my);
		// A primary press below the last row still returns true.
		if (i < 0) return button == 0; // empty space still belongs to the list

		select(i);
		Row row = rows.get(i);
		// Rounds scroll the same way draw does, so the row-local y matches what was painted.
		int rowTop = viewportY() + i * rowHeight - (int) Math.round(scroll);
		boolean consumed = row.click(mx - viewportX(), my - rowTop, button, rowWidth(), rowHeight);
		// A press the row consumed, or a non-primary press, never starts a double-click or a
		// reorder.
		if (!consumed && button == 0) {
			long now = System.currentTimeMillis();
			if (i == lastClickRow && now - lastClickTime <= DOUBLE_CLICK_MS) {
				// Resetting here means a third quick press starts a new pair instead of activating
				// again.
				lastClickRow = -1;
				activate(i);
			} else {
				lastClickRow = i;
				lastClickTime = now;
			}
			// The press is still recorded after an activation, so the same press can still become
			// a reorder drag.
			pressRow = i;
			pressY = my;
			dragY = my;
		}
		return true;
	}

	@Override
	protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
		if (button != 0) return false;
		if (draggingBar) {
			scrollBarTo(my);
			return true;
		}
		if (onReorder != null && pressRow >= 0) {
			dragY = my;
			if (!reordering && Math.abs(my - pressY) >= REORDER_THRESHOLD) {
				reordering = true;
				lastClickRow = -1; // a drifted second press is a drag, not a double-click
			}
			if (reordering) {
				// Auto-scroll moves a quarter row per drag event, so it only advances while the
				// pointer keeps moving.
				if (my < viewportY()) setScroll(scroll - rowHeight / 4D);
				else if (my > viewportY() + viewportH()) setScroll(scroll + rowHeight / 4D);
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean onRelease(double mx, double my, int button) {
		// Any release ends a scroll-bar drag, whatever the button.
		draggingBar = false;
		if (reordering) {
			int from = pressRow;
			int to = dropIndex(my);
			reordering = false;
			pressRow = -1;
			if (from >= 0 && to >= 0 && to != from && onReorder != null) {
				// Follow the moved row.
				selected = to;
				onReorder.onReorder(from, to);
			}
			return true;
		}
		pressRow = -1;
		return true;
	}

	/** Drop index for the current drag y — removal-adjusted, clamped into the row range. */
	private int dropIndex(double my) {
		if (rows.isEmpty()) return -1;
		double local = my - viewportY() + scroll;
		// For example, with rowHeight 20 and a press on row 1, a drop at local y 62 rounds to slot
		// 3. Removing row 1 first shifts that to index 2.
		int slot = (int) Math.round(local / rowHeight);
		slot = Math.max(0, Math.min(rows.size(), slot));
		int to = slot > pressRow ? slot - 1 : slot; // index after the source row is removed
		return Math.max(0, Math.min(rows.size() - 1, to));
	}

	/** Scrolls so the thumb sits where the pointer grabbed it. */
	private void scrollBarTo(double my) {
		int travel = viewportH() - thumbH();
		if (travel <= 0) return;
		// Inverts thumbY, with the pointer's grab offset kept fixed inside the thumb.
		double t = (my - barGrabOffset - viewportY()) / travel;
		setScroll(t * maxScroll());
	}

	@Override
	protected boolean onScroll(double mx, double my, double deltaY) {
		// The wheel is left unhandled when everything fits, so an enclosing widget can take it.
		if (!needsBar() || deltaY == 0) return false;
		setScroll(scroll - deltaY * rowHeight * WHEEL_ROWS);
		return true;
	}

	@Override
	protected boolean onKey(int key, int scancode, int modifiers) {
		if (rows.isEmpty()) return false;
		// A page is the number of whole rows that fit, and at least 1.
		int page = Math.max(1, viewportH() / rowHeight);
		switch (key) {
			case 257: // Enter
			case 335: // keypad Enter
				if (selected >= 0) {
					activate(selected);
					return true;
				}
				return false;
			case 268: // Home
				select(0);
				return true;
			case 266: // Page Up
				select(Math.max(0, selected - page));
				return true;
			case 269: // End
				select(rows.size() - 1);
				return true;
			case 267: // Page Down
				// With no selection, Page Down counts from row 0.
				select(Math.min(rows.size() - 1, Math.max(0, selected) + page));
				return true;
			case 264: // Down
				select(selected < 0 ? 0 : Math.min(rows.size() - 1, selected + 1));
				return true;
			case 265: // Up
				// Up from no selection or from the first row lands on row 0.
				select(selected <= 0 ? 0 : selected - 1);
				return true;
			default:
				return false;
		}
	}

	private void activate(int index) {
		if (onActivate == null || index < 0 || index >= rows.size()) return;
		// The click sound plays only when an activation handler exists and the index is valid.
		CcUi.clickSound(this);
		onActivate.onActivate(index);
	}

	// ---- drawing -----------------------------------------------------------------------------

	@Override
	protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
		// maxScroll depends on the current height and row count, so scroll is re-clamped before
		// anything is positioned from it.
		clampScroll();
		int x = getX();
		int y = getY();
		int w = getWidth();
		int h = getHeight();
		if (drawBackground) CcTheme.panel(c, x, y, w, h, CcTheme.PANEL, CcTheme.BORDER);

		int vx = viewportX();
		int vy = viewportY();
		int vh = viewportH();
		int rw = rowWidth();
		boolean pointerIn = CcTheme.inside(mouseX, mouseY, vx, vy, rw, vh);
		// Hover highlighting is suppressed during a reorder drag.
		int hoverRow = pointerIn && !reordering ? rowAt(mouseY) : -1;

		// Rows and their selection/hover fills, on a layer above the background.
		c.nextLayer();
		if (vh > 0 && rw > 0) {
			c.pushScissor(vx, vy, rw, vh);
			try {
				int first = Math.max(0, (int) (scroll / rowHeight));
				int offset = (int) Math.round(scroll);
				for (int i = first; i < rows.size(); i++) {
					int ry = vy + i * rowHeight - offset;
					// Rows are contiguous, so the first row starting below the viewport ends the
					// loop.
					if (ry >= vy + vh) break;
					boolean sel = i == selected;
					boolean hov = i == hoverRow;
					if (sel) c.rect(vx, ry, rw, rowHeight, CcTheme.SELECTION);
					else if (hov) c.rect(vx, ry, rw, rowHeight, CcTheme.ROW_HOVER);
					if (reordering && i == pressRow) c.rect(vx, ry, rw, rowHeight, CcTheme.ROW_HOVER);
					rows.get(i).draw(c, vx, ry, rw, rowHeight, hov, sel, mouseX, mouseY, partial);
				}
			} finally {
				c.popScissor();
			}
		}

		c.nextLayer(); // empty hints + indicators + the proportional scroll bar

		if (rows.isEmpty()) {
			String msg = CcUi.str(emptyText);
			if (!msg.isEmpty()) {
				CcTheme.textCentered(c, msg, vx, vy + (vh - c.lineHeight()) / 2, rw, CcTheme.TEXT_DIM);
			}
		}

		if (reordering) {
			// This matches the slot in dropIndex before the removal adjustment, so the line sits
			// on the boundary the row will land at.
			int slot = (int) Math.round((dragY - vy + scroll) / rowHeight);
			slot = Math.max(0, Math.min(rows.size(), slot));
			int ly = vy + slot * rowHeight - (int) Math.round(scroll);
			// The 2-pixel line is centred on the boundary and kept inside the viewport.
			ly = Math.max(vy, Math.min(vy + vh - 2, ly - 1));
			c.rect(vx, ly, rw, 2F, CcTheme.ACCENT);
		}

		if (needsBar()) {
			int bx = barX();
			c.rect(bx, vy, BAR_W, vh, CcTheme.PANEL_INSET);
			boolean barHover = CcTheme.inside(mouseX, mouseY, bx, vy, BAR_W, vh);
			c.rect(bx + 1, thumbY(), BAR_W - 2, thumbH(),
					(draggingBar || barHover) ? CcTheme.FOCUS : CcTheme.TEXT_DIM);
		}

		if (isFocused() && active) CcTheme.focusRing(c, x, y, w, h);
	}
}
