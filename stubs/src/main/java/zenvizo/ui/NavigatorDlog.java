/* Stand-in for the maker's zenvizo.ui.NavigatorDlog: the project only declares fields of this type. */
package zenvizo.ui;

/** A paging dialog; no member is used. */
public class NavigatorDlog {
}
