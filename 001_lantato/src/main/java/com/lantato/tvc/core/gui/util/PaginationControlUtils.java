/*
 * Builds the HTML for a pagination bar and looks up the theme images it can use. Each image getter
 * asks the theme that is current at call time for a fixed key. renderPaginationControl writes a
 * one-row table through the given HtmlWriter: an optional left background cell, the previous
 * button, a page selector with a page count, the next button, the paging on/off toggles, and an
 * optional right background cell. The JavaScript callbacks passed in are written unchanged as
 * onclick or onchange attribute values. Text labels come from message keys resolved for the
 * request's locale.
 */
package com.lantato.tvc.core.gui.util;

import com.lantato.tvc.core.gui.theme.Image;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.MessageUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility functions for working with pagination controls.
 */
public abstract class PaginationControlUtils
{
	/**
	 * Private, so the class cannot be instantiated; every member is static.
	 */
	private PaginationControlUtils()
	{
		// Utility class
	}

	/**
	 * Each getter resolves its key on the current theme for every call, so a change of theme
	 * changes the result without any caching here.
	 */
	public static Image getBackgroundImage()
	{
		return ThemeManager.current().getImage( "pagination-bg" );
	}

	public static Image getLeftBackgroundImage()
	{
		return ThemeManager.current().getImage( "pagination-bg-left" );
	}

	public static Image getRightBackgroundImage()
	{
		return ThemeManager.current().getImage( "pagination-bg-right" );
	}

	public static Image getMultiPageDownImage()
	{
		return ThemeManager.current().getImage( "pagination-multi-page-down" );
	}

	public static Image getMultiPageUpImage()
	{
		return ThemeManager.current().getImage( "pagination-multi-page-up" );
	}

	public static Image getSinglePageDownImage()
	{
		return ThemeManager.current().getImage( "pagination-single-page-down" );
	}

	public static Image getSinglePageUpImage()
	{
		return ThemeManager.current().getImage( "pagination-single-page-up" );
	}

	public static Image getNextImage()
	{
		return ThemeManager.current().getImage( "pagination-next" );
	}

	public static Image getNextDisabledImage()
	{
		return ThemeManager.current().getImage( "pagination-next-disabled" );
	}

	public static Image getPrevImage()
	{
		return ThemeManager.current().getImage( "pagination-prev" );
	}

	public static Image getPrevDisabledImage()
	{
		return ThemeManager.current().getImage( "pagination-prev-disabled" );
	}

	public static void renderPaginationControl( HttpServletRequest request, HtmlWriter w, String prevCallback,
			String selectPageCallback, String nextCallback, String onCallback, String offCallback )
	{
		// The request's locale selects the language of every tooltip and label below.
		Locale locale = request.getLocale();

		// Extract messages
		String navPrev = MessageUtils.getMessage( locale, "tvc.core.tooltip.navigatePrevious" );
		String page = MessageUtils.getMessage( locale, "tvc.core.label.page" );
		String of = MessageUtils.getMessage( locale, "tvc.core.label.of" );
		String navNext = MessageUtils.getMessage( locale, "tvc.core.tooltip.navigateNext" );
		String paginateOn = MessageUtils.getMessage( locale, "tvc.core.tooltip.paginationOn" );
		String paginateOff = MessageUtils.getMessage( locale, "tvc.core.tooltip.paginationOff" );

		// The table and its cells use fixed ids, so the callbacks and any script that fills the
		// control can find them.
		w.startElement( "table" ).addAttribute( "id", "tvcPageControl" ).addAttribute( "cellpadding", "0" )
				.addAttribute( "cellspacing", "0" ).startElement( "tbody" ).startElement( "tr" );

		// The left edge cell is written only when the theme supplies this image; otherwise the row
		// begins directly with the previous button.
		Image leftBG = getLeftBackgroundImage();
		if ( leftBG != null )
		{
			w.startElement( "td" ).addAttribute( "class", "pagCol" ).startElement( "img" )
					.addAttribute( "id", "tvcPageControlLeft" ).addAttribute( "title", "" )
					.addAttribute( "src", leftBG.getURL( request ) ).endElement( "td" );
		}

		// Group 1
		w.startElement( "td" ).addAttribute( "class", "pagCol" ).addAttribute( "id", "tvcPageControlGrp1a" ).startElement(
				"img" ).addAttribute( "id", "tvcPageControlPrev" ).addAttribute( "onclick", prevCallback ).addAttribute(
				"title", navPrev ).addAttribute( "src", "../tvc/core/images/utilSpace.gif" ).endElement( "td" );

		// The select and the count span are written empty, between the "page" and "of" labels, so
		// their options and the page total are not filled by this method.
		w.startElement( "td" ).addAttribute( "class", "pagCol" ).addAttribute( "id", "tvcPageControlGrp1b" ).addText(
				page ).startElement( "select" ).addAttribute( "id", "tvcPageControlSelect" ).addAttribute( "class",
				"pagSelect" ).addAttribute( "onchange", selectPageCallback ).endElement( "select" ).addText( of )
				.startElement( "span" ).addAttribute( "id", "tvcPageControlCount" ).endElement( "span" ).endElement(
						"td" );
		// The previous, next and toggle buttons all use the same spacer image as src, so their
		// look must come from styling applied by their ids.
		w.startElement( "td" ).addAttribute( "class", "pagCol" ).addAttribute( "id", "tvcPageControlGrp1c" )
				.startElement( "img" ).addAttribute( "id", "tvcPageControlNext" ).addAttribute( "onclick",
						nextCallback ).addAttribute( "src", "../tvc/core/images/utilSpace.gif" ).addAttribute(
						"title", navNext ).endElement( "td" );

		// Group 2
		w.startElement( "td" ).addAttribute( "class", "pagCol" ).addAttribute( "id", "tvcPageControlGrp2" ).startElement(
				"img" ).addAttribute( "id", "tvcPageControlOn" ).addAttribute( "title", paginateOn ).addAttribute(
				"onclick", onCallback ).addAttribute( "src", "../tvc/core/images/utilSpace.gif" ).startElement( "img" )
				.addAttribute( "id", "tvcPageControlOff" ).addAttribute( "title", paginateOff ).addAttribute( "onclick",
						offCallback ).addAttribute( "src", "../tvc/core/images/utilSpace.gif" ).endElement( "td" );

		// The right edge cell follows the same rule as the left one and is skipped when the theme
		// returns null.
		Image rightBG = getRightBackgroundImage();
		if ( rightBG != null )
		{
			w.startElement( "td" ).addAttribute( "class", "pagCol" ).startElement( "img" ).addAttribute( "title", "" )
					.addAttribute( "src", rightBG.getURL( request ) ).endElement( "td" );
		}

		// Closes the elements in reverse order of opening, so the tr, tbody and table opened at
		// the start are all closed.
		w.endElement( "tr" ).endElement( "tbody" ).endElement( "table" );
	}
}
