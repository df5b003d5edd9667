// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), which no registry here serves: only the members this app calls.
package com.rd.draw.data

/** The settings of a page indicator. The app only carries it as a type (app.indicator.paint.PaintIndicatorPair), so it has no members. */
class Indicator
