package weaver.fw.com.view.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码盘：手指划过的点依次连线，抬起时把划过的点交给 OnPatternListener
 */
public class PatternView extends View {

    public static final int PATTERN_SIZE = 3;

    /**
     * 盘上的一个点
     */
    public static class Cell {
        private final int row;
        private final int column;

        private static final Cell[][] CELLS = new Cell[PATTERN_SIZE][PATTERN_SIZE];

        static {
            for (int i = 0; i < PATTERN_SIZE; i++) {
                for (int j = 0; j < PATTERN_SIZE; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * 显示状态：正确（正常颜色）或错误（红色）
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        /**
         * 手指抬起，pattern 为划过的点（至少一个）
         */
        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] selected = new boolean[PATTERN_SIZE][PATTERN_SIZE];
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private float touchX = -1;
    private float touchY = -1;
    private boolean drawing;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternView(Context context) {
        super(context);
        init();
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(dp(4));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int i = 0; i < PATTERN_SIZE; i++) {
            for (int j = 0; j < PATTERN_SIZE; j++) {
                selected[i][j] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height > 0 ? height : width);
        if (size <= 0) {
            size = (int) dp(280);
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return (float) getWidth() / PATTERN_SIZE;
    }

    private float centerX(int column) {
        return cellSize() * column + cellSize() / 2;
    }

    private float centerY(int row) {
        return cellSize() * row + cellSize() / 2;
    }

    private Cell hitCell(float x, float y) {
        float size = cellSize();
        int column = (int) (x / size);
        int row = (int) (y / size);
        if (row < 0 || row >= PATTERN_SIZE || column < 0 || column >= PATTERN_SIZE) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        if (dx * dx + dy * dy > (size / 3) * (size / 3)) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
            return;
        }
        if (!pattern.isEmpty()) {
            // 两点之间正好隔着一个未选的点时，把中间的点也连上
            Cell last = pattern.get(pattern.size() - 1);
            int rowDiff = cell.getRow() - last.getRow();
            int columnDiff = cell.getColumn() - last.getColumn();
            if (Math.abs(rowDiff) != 1 && Math.abs(columnDiff) != 1) {
                int middleRow = last.getRow() + rowDiff / 2;
                int middleColumn = last.getColumn() + columnDiff / 2;
                if ((rowDiff % 2 == 0) && (columnDiff % 2 == 0) && !selected[middleRow][middleColumn]) {
                    selected[middleRow][middleColumn] = true;
                    pattern.add(Cell.of(middleRow, middleColumn));
                }
            }
        }
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                addCell(hitCell(event.getX(), event.getY()));
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(hitCell(event.getX(), event.getY()));
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                if (listener != null && !pattern.isEmpty()) {
                    listener.onPatternDetected(getPattern());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.parseColor("#F43530") : Color.parseColor("#3C8DF5");
        linePaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()), centerX(to.getColumn()), centerY(to.getRow()), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, linePaint);
        }
        float radius = cellSize() / 8;
        for (int i = 0; i < PATTERN_SIZE; i++) {
            for (int j = 0; j < PATTERN_SIZE; j++) {
                dotPaint.setColor(selected[i][j] ? color : Color.parseColor("#CCCCCC"));
                canvas.drawCircle(centerX(j), centerY(i), selected[i][j] ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
