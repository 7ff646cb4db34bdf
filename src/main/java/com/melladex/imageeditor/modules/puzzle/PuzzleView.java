package com.melladex.imageeditor.modules.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.puzzle.layout.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a PuzzleLayout over the view's content area, piece i filling area i. Pieces are separated by
 * piecePadding and rounded by pieceRadian (both in pixels); a tap selects a piece, and the piece
 * operations (replace, rotate, flip) act on the selected piece, or on the last selected one.
 */
public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        /**
         * @param piece    the selected piece, or null when the selection was cleared by a tap
         * @param position its index, -1 with a null piece
         */
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private int selectedIndex = -1;
    private int lastSelectedIndex = 0;
    private float piecePadding;
    private float pieceRadian;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean touchEnable = true;
    private OnPieceSelectedListener onPieceSelectedListener;

    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3 * density);
        selectionPaint.setColor(Color.parseColor("#F5C539"));
    }

    /**
     * A new layout starts empty and with nothing selected; addPieces fills it.
     */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        selectedIndex = -1;
        lastSelectedIndex = 0;
        invalidate();
    }

    /**
     * Appends one piece per bitmap into the next free areas; bitmaps beyond the area count are left
     * out.
     */
    public void addPieces(List<Bitmap> bitmaps) {
        int areaCount = puzzleLayout == null ? 0 : puzzleLayout.getAreaCount();
        for (Bitmap bitmap : bitmaps) {
            if (pieces.size() >= areaCount) {
                break;
            }
            pieces.add(new PuzzlePiece(bitmap));
        }
        invalidate();
    }

    public void replace(Bitmap bitmap) {
        PuzzlePiece piece = targetPiece();
        if (piece != null) {
            piece.setBitmap(bitmap);
            invalidate();
        }
    }

    public void rotate(float degrees) {
        PuzzlePiece piece = targetPiece();
        if (piece != null) {
            piece.rotate(degrees);
            invalidate();
        }
    }

    public void flipHorizontally() {
        PuzzlePiece piece = targetPiece();
        if (piece != null) {
            piece.flipHorizontally();
            invalidate();
        }
    }

    public void flipVertically() {
        PuzzlePiece piece = targetPiece();
        if (piece != null) {
            piece.flipVertically();
            invalidate();
        }
    }

    /**
     * The selected piece, else the last one selected (the first piece until a tap).
     */
    private PuzzlePiece targetPiece() {
        int index = selectedIndex >= 0 ? selectedIndex : lastSelectedIndex;
        return index < pieces.size() ? pieces.get(index) : null;
    }

    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    public void setPiecePadding(float piecePadding) {
        this.piecePadding = piecePadding;
        invalidate();
    }

    public float getPiecePadding() {
        return piecePadding;
    }

    /**
     * Hides the selection frame (the listener is not called); showSelection brings it back on the
     * same piece.
     */
    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    public void showSelection() {
        if (!pieces.isEmpty()) {
            selectedIndex = Math.min(lastSelectedIndex, pieces.size() - 1);
            invalidate();
        }
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener onPieceSelectedListener) {
        this.onPieceSelectedListener = onPieceSelectedListener;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        linePaint.setColor(lineColor);
        invalidate();
    }

    /**
     * With touch off the view ignores taps, so they reach its parent (the list row).
     */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).draw(canvas, pieceRect(i), pieceRadian, piecePaint);
        }
        if (needDrawLine) {
            for (Line line : puzzleLayout.getLines()) {
                PointF start = line.getStart();
                PointF end = line.getEnd();
                canvas.drawLine(mapX(start.x), mapY(start.y), mapX(end.x), mapY(end.y), linePaint);
            }
        }
        if (needDrawOuterLine) {
            float half = linePaint.getStrokeWidth() / 2;
            canvas.drawRect(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half, linePaint);
        }
        if (selectedIndex >= 0 && selectedIndex < pieces.size()) {
            canvas.drawRoundRect(pieceRect(selectedIndex), pieceRadian, pieceRadian, selectionPaint);
        }
    }

    private float mapX(float x) {
        return bounds.left + x * bounds.width();
    }

    private float mapY(float y) {
        return bounds.top + y * bounds.height();
    }

    /**
     * Area index in view pixels, inset so that every gap, inner or at the edge, is piecePadding wide.
     */
    private RectF pieceRect(int index) {
        RectF area = puzzleLayout.getArea(index);
        float inner = piecePadding / 2;
        return new RectF(
                mapX(area.left) + (area.left <= 0.001f ? piecePadding : inner),
                mapY(area.top) + (area.top <= 0.001f ? piecePadding : inner),
                mapX(area.right) - (area.right >= 0.999f ? piecePadding : inner),
                mapY(area.bottom) - (area.bottom >= 0.999f ? piecePadding : inner));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || puzzleLayout == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int touched = -1;
            for (int i = 0; i < pieces.size(); i++) {
                if (pieceRect(i).contains(event.getX(), event.getY())) {
                    touched = i;
                    break;
                }
            }
            // A tap on the selected piece or between pieces clears the selection.
            if (touched < 0 || touched == selectedIndex) {
                selectedIndex = -1;
                if (onPieceSelectedListener != null) {
                    onPieceSelectedListener.onPieceSelected(null, -1);
                }
            } else {
                selectedIndex = touched;
                lastSelectedIndex = touched;
                if (onPieceSelectedListener != null) {
                    onPieceSelectedListener.onPieceSelected(pieces.get(touched), touched);
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
