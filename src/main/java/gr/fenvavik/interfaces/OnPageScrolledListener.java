/*
 * Single callback receiving a page position with its fractional and pixel offsets.
 */
package gr.fenvavik.interfaces;

public interface OnPageScrolledListener
{
    public void onPageScrolled(int pos, float posOffset, int posOffsetPixels);
}
