/*
 * Single callback that receives a menu icon state to animate to.
 */
package gr.fenvavik.interfaces;

import com.balysv.materialmenu.MaterialMenuDrawable;

public interface OnFragmentInteractionListener {
    public void animate(MaterialMenuDrawable.IconState icon_state);
}
