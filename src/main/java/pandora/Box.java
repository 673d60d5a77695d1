package pandora;

/**
 * Rectangle whose x, y are the top-left corner. The centre is derived from width and height with
 * integer halving.
 */
public final class Box {

    public int x;
    public int y;
    public int anchorY;
    public int offsetY;
    public int timer;
    public boolean positioned;
    public boolean enabled;
    public boolean visible;
    public int width;
    public int height;
    public int velocityX;
    public int velocityY;
    public int rotation;
    public int anchorX;
    public int offsetX;
    public int frame;


    public Box(int width_, int height_) {
        this.height = 0;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.setSize(width_, height_);
    }

    public Box() {
        this.height = 0;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.reset();
    }

    public final void activate() {
        this.positioned = false;
        this.enabled = true;
        this.frame = 0;
    }

    public final void setCenter(int centerX, int centerY) {
        this.positioned = true;
        // Halving truncates: width 5 centred at 10 gives x = 8, and getCenterX then returns 10.
        this.x = centerX - this.width / 2;
        this.y = centerY - this.height / 2;
        this.timer = 0;
    }

    public final void setCenterAndFrame(int centerX, int centerY, int frame_, int offset) {
        this.positioned = true;
        this.anchorX = frame_;
        this.x = centerX - this.width / 2;
        this.y = centerY - this.height / 2;
        this.anchorY = offset;
        this.timer = 0;
    }

    public final int getCenterX() {
        return this.x + this.width / 2;
    }

    public final int getCenterY() {
        return this.y + this.height / 2;
    }

    public final void setSize(int width_, int height_) {
        this.reset();
        this.width = width_;
        this.height = height_;
    }

    public final void reset() {
        // Clears a game-wide flag, so constructing or resizing any Box also resets
        // GameScreen.playerHurt.
        GameScreen.playerHurt = false;
        this.positioned = false;
        this.enabled = false;
        this.frame = 0;
    }

    /**
     * The comparisons are strict, so boxes that only touch on an edge count as overlapping.
     */
    public static boolean overlaps(Box a, Box b) {
        if (b.x + b.width < a.x
                || b.y + b.height < a.y
                || b.x > a.x + a.width
                || b.y > a.y + a.height) {
            return false;
        }
        return true;
    }

}
