/* Stand-in for the maker's zenvizo.ui.util.UIConstant: the members Superviser calls, nothing more. */
package zenvizo.ui.util;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/** Shared borders, icon loaders and icons. */
public interface UIConstant {

  /** The application's icons. */
  ResourceLoader IconResLoader = new ResourceLoader(null, null);
  /** The framework's own icons. */
  ResourceLoader JWTResLoader = new ResourceLoader(null, null);

  Border emptyBorder = BorderFactory.createEmptyBorder();
  Border emptyBorder3 = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  Border emptyBorder5 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  Border loweredEtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
  Border compBorder = loweredEtchedBorder;
  Border invertedCompBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
  Border doubleCompBorder = BorderFactory.createCompoundBorder(emptyBorder5, compBorder);

  ImageIcon editRowIcon = JWTResLoader.getImageIcon("editRowIcon");
  ImageIcon lockedIcon = JWTResLoader.getImageIcon("lockedIcon");
  ImageIcon unlockedIcon = JWTResLoader.getImageIcon("unlockedIcon");
}
