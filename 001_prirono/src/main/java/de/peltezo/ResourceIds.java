/*
 * Exposes the library's generated view and layout resource ids as public constants under two
 * nested classes. Code can then use these names without referring to R directly.
 */
package de.peltezo;

public final class ResourceIds {

  /**
   * This class provides access to all view ids.
   */
  public static final class ViewIds {

    /**
     * Each constant copies the R.id entry of the same name. Renaming or removing a view id in a
     * layout breaks the build until the matching line here changes.
     */
    public static final int reloadButton = R.id.reloadButton;

    public static final int surveyWebView = R.id.surveyWebView;

    public static final int cancelSurveyButton = R.id.cancelSurveyButton;

    public static final int loadingBar = R.id.loadingBar;

    public static final int agofLogo = R.id.agofLogo;

    public static final int scrollingContent = R.id.scrollingContent;

    public static final int customLogo = R.id.customLogo;

    public static final int invitationTitle = R.id.invitationTitle;

    public static final int invitationText = R.id.invitationText;

    public static final int buttonContainerLayout = R.id.buttonContainerLayout;

    public static final int doNotParticipateButton = R.id.doNotParticipateButton;

    public static final int neverParticipateButton = R.id.neverParticipateButton;

    public static final int participateButton = R.id.participateButton;

  }

  /**
   * This class provides access to all layout ids.
   */
  public static final class LayoutIds {

    /**
     * Same pattern for R.layout. Each name must match a layout file in the resources.
     */
    public static final int invitation_dialog = R.layout.invitation_dialog;

    public static final int activity_peltezo_survey = R.layout.activity_peltezo_survey;
  }

}
