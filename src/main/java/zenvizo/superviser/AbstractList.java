/*
 * Holds page-based navigation state for a list panel and moves it between pages. Each navigation
 * method checks the current page against the bounds, updates page and start together, then calls
 * the abstract list with the new offset and the per-page count. A wait cursor is shown on the
 * enclosing dialog during the reload and is restored in a finally block, even if list throws.
 */
package zenvizo.superviser;

import java.awt.Cursor;
import java.awt.Dialog;

import zenvizo.ui.util.UIFactory;

abstract class AbstractList extends AdminPanelImpl {
  /**
   * Implemented by subclasses to load and show nbMsg items starting at offset start; every
   * navigation method calls it only after page and start have been updated.
   */
  abstract void list(int start, int nbMsg);

  /**
   * page is zero-based, and nbPage is the index of the last page, because navigation lets page
   * reach nbPage itself.
   */
  int page, nbPage;

  /**
   * Offset of the first item on the current page, kept equal to page times the per-page count by
   * every move.
   */
  int start;

  boolean refresh, standby;

  void stopRefresh() {
    refresh = false;
    standby = true;
  }

  /** Changement de page */
  public void gotoBegining() {
    if (page > 0) {
      Dialog dialog = UIFactory.GetDialog(this);
      Cursor oldcur = dialog.getCursor();
      dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      page = 0;
      start = 0;
      try {
        list(start, DomainSuperviser.nbMsgPerPage);
      } finally {
        dialog.setCursor(oldcur);
      }
    }
  }

  public void gotoEnd() {
    if (page < nbPage) {
      Dialog dialog = UIFactory.GetDialog(this);
      Cursor oldcur = dialog.getCursor();
      dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      page = nbPage;
      // Recomputed from the page rather than shifted, for example nbPage 4 with 50 per page gives
      // start 200.
      start = page * superviser.getNbMsgPerPage();
      try {
        list(start, DomainSuperviser.nbMsgPerPage);
      } finally {
        dialog.setCursor(oldcur);
      }
    }
  }

  public void forward() {
    if (page < nbPage) {
      forward(1);
    }
  }

  public void fastForward() {
    // Jumps ffPage pages when that stays below the last page, otherwise lands exactly on it; for
    // example page 2, ffPage 5 and nbPage 4 gives forward(2) to page 4.
    if ((page + DomainSuperviser.ffPage) < nbPage) {
      forward(DomainSuperviser.ffPage);
    } else {
      if (page < nbPage) {
        forward(nbPage - page);
      }
    }
  }

  private void forward(int n) {
    Dialog dialog = UIFactory.GetDialog(this);
    Cursor oldcur = dialog.getCursor();
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    page = page + n;
    // start shifts by whole pages: page 1 at start 50 with 50 per page and n 3 becomes page 4 at
    // start 200.
    start = start + (DomainSuperviser.nbMsgPerPage * n);
    try {
      list(start, DomainSuperviser.nbMsgPerPage);
    } finally {
      dialog.setCursor(oldcur);
    }
  }

  public void rewind() {
    if (page > 0) {
      rewind(1);
    }
  }

  public void fastRewind() {
    if (page > DomainSuperviser.ffPage) {
      rewind(DomainSuperviser.ffPage);
    } else {
      if (page > 0) {
        // Rewinds straight to page 0 when no more than ffPage pages remain behind.
        rewind(page);
      }
    }
  }

  private void rewind(int n) {
    Dialog dialog = UIFactory.GetDialog(this);
    Cursor oldcur = dialog.getCursor();
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    page = page - n;
    start = start - (DomainSuperviser.nbMsgPerPage * n);
    try {
      list(start, DomainSuperviser.nbMsgPerPage);
    } finally {
      dialog.setCursor(oldcur);
    }
  }

}
