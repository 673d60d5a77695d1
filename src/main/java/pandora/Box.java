/*
 * Box keeps a rectangle's position and size together with per-object motion, health, animation and
 * scoring fields. Callers set the size first, then place the box by its centre with setCenter or
 * setCenterHpDamage, and test collisions with overlaps. reset, which setSize and the no-argument
 * constructor also run, clears positioned, exploding and frame and also the shared
 * GameScreen.playerHurt flag.
 */
package pandora;

/**
 * Rectangle whose anchorX, anchorY are the top-left corner. The centre is derived from width and
 * height with integer halving.
 */
public final class Box {

    public int anchorX;
    public int anchorY;
    public int damage;
    public int offsetY;
    public int no;
    public boolean positioned;
    public boolean exploding;
    public boolean blinking;
    public int width;
    public int height;
    public int velocityX;
    public int velocityY;
    public int rotation;
    public int hp;
    public int offsetX;
    public int frame;
    public int points;
    public int hits;


    public Box(int width_, int height_) {
        this.height = 0;
        this.anchorX = 0;
        this.anchorY = 0;
        this.width = 0;
        // setSize runs reset, so building a box this way also clears GameScreen.playerHurt.
        this.setSize(width_, height_);
    }

    public Box() {
        this.height = 0;
        this.anchorX = 0;
        this.anchorY = 0;
        this.width = 0;
        this.reset();
    }

    public final void explode() {
        this.positioned = false;
        this.exploding = true;
        this.frame = 0;
    }

    public final void setCenter(int centerX, int centerY) {
        this.positioned = true;
        // Halving truncates: width 5 centred at 10 gives anchorX = 8, and getCenterX then returns 10.
        this.anchorX = centerX - this.width / 2;
        this.anchorY = centerY - this.height / 2;
        this.no = 0;
    }

    /**
     * The anchor is worked out from the current width and height, so setSize must come before this
     * call for the centre to land where asked.
     */
    public final void setCenterHpDamage(int centerX, int centerY, int hp_, int damage_) {
        this.positioned = true;
        this.hp = hp_;
        this.anchorX = centerX - this.width / 2;
        this.anchorY = centerY - this.height / 2;
        this.damage = damage_;
        this.no = 0;
    }

    public final int getCenterX() {
        return this.anchorX + this.width / 2;
    }

    public final int getCenterY() {
        return this.anchorY + this.height / 2;
    }

    public final void setSize(int width_, int height_) {
        this.reset();
        this.width = width_;
        this.height = height_;
    }

    public final void reset() {
        GameScreen.playerHurt = false;
        this.positioned = false;
        this.exploding = false;
        this.frame = 0;
    }

    /**
     * Edges are inclusive: a at anchorX 0 with width 10 and b at anchorX 10 give 10 > 10 false, so
     * boxes that only touch count as overlapping.
     */
    public static boolean overlaps(Box a, Box b) {
        if (b.anchorX + b.width < a.anchorX
                || b.anchorY + b.height < a.anchorY
                || b.anchorX > a.anchorX + a.width
                || b.anchorY > a.anchorY + a.height) {
            return false;
        }
        return true;
    }

}
