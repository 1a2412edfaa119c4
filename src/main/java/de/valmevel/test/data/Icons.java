package de.valmevel.test.data;

/**
 * Title: Icons
 * Description: A container for all icons to make changes easy
 * 
 */

public class Icons {

    /** Accept icon (small) */
    public static final String ACCEPT_SMALL     = "icons/accept_small.png";
    /** Accept icon (large) */
    public static final String ACCEPT_BIG       = "icons/accept_big.png";
    /** Delete icon (small) */
    public static final String DELETE_SMALL     = "icons/delete_small.png";
    /** Delete icon (large) */
    public static final String DELETE_BIG       = "icons/delete_big.png";
    /** Help icon (large) */
    public static final String HELP_BIG         = "icons/help_big.png";
    /** Help icon (small) */
    public static final String HELP_SMALL       = "icons/help_small.png";
    /** Print icon (large) */
    public static final String PRINT_BIG        = "icons/print_big.png";
    /** Print icon (small) */
    public static final String PRINT_SMALL      = "icons/print_small.png";
    /** PDF icon (small) */
    public static final String PDF_SMALL        = "icons/pdf_small.png";
    /** PDF icon (large) */
    public static final String PDF_BIG          = "icons/pdf_big.png";
    /** Copy icon (large) */
    public static final String COPY_BIG          = "icons/copy_big.png";
    /** Copy icon (small) */
    public static final String COPY_SMALL        = "icons/copy_small.png";
    /** Calculator icon (large) */
    public static final String CALCULATOR_BIG    = "icons/calculator_big.png";
    /** Calculator icon (small) */
    public static final String CALCULATOR_SMALL  = "icons/calculator_small.png";
    /** Save icon (large) */
    public static final String SAVE_BIG          = "icons/save_big.png";
    /** Save icon (small) */
    public static final String SAVE_SMALL        = "icons/save_small.png";
    /** Open icon (large) */
    public static final String OPEN_BIG          = "icons/open_big.png";
    /** Open icon (small) */
    public static final String OPEN_SMALL        = "icons/open_small.png";
    /** Profile icon (small) */
    public static final String PROFILE_SMALL     = "icons/profile_small.png";
    /** Profile icon (large) */
    public static final String PROFILE_BIG       = "icons/profile_big.png";
    /** New icon (small) */
    public static final String NEW_SMALL         = "icons/new_small.png";
    /** New icon (large) */
    public static final String NEW_BIG           = "icons/new_big.png";
    /** Display icon (small) */
    public static final String DISPLAY_SMALL     = "icons/display_small.png";
    /** Display icon (large) */
    public static final String DISPLAY_BIG       = "icons/display_big.png";
    /** Update icon (small) */
    public static final String UPDATE_SMALL      = "icons/update_small.png";
    /** Update icon (large) */
    public static final String UPDATE_BIG        = "icons/update_big.png";
    /** Leave icon (small) */
    public static final String LEAVE_SMALL       = "icons/leave_small.png";
    /** Leave icon (large) */
    public static final String LEAVE_BIG         = "icons/leave_big.png";
    /** Settings icon (small) */
    public static final String SETTINGS_SMALL    = "icons/settings_small.png";
    /** Settings icon (large) */
    public static final String SETTINGS_BIG      = "icons/settings_big.png";
    
    /** Logo */
    public static final String LOGO          = "icons/logo.png";
    /** Customer logo */
    public static final String CUSTOMER_LOGO = "icons/customer_logo.png";
    /** Valmevel logo */
    public static final String VALMEVEL_LOGO   = "icons/valmevel.jpg";
    /** Edit icon (large) */
    public static final String EDIT_BIG   = "icons/edit_big.png";
    /** Edit icon (small) */
    public static final String EDIT_SMALL   = "icons/edit_small.png";
    /** Next icon (large) */
    public static final String NEXT_BIG   = "icons/next_big.png";
    /** Next icon (small) */
    public static final String NEXT_SMALL   = "icons/next_small.png";
    /** Back icon (large) */
    public static final String BACK_BIG   = "icons/back_big.png";
    /** Back icon (small) */
    public static final String BACK_SMALL   = "icons/back_small.png";
    /** Begin icon (large) */
    public static final String BEGIN_BIG   = "icons/begin_big.png";
    /** Begin icon (small) */
    public static final String BEGIN_SMALL   = "icons/begin_small.png";
    /** End icon (large) */
    public static final String END_BIG   = "icons/end_big.png";
    /** End icon (small) */
    public static final String END_SMALL   = "icons/end_small.png";
    /** Zoom in icon (large) */
    public static final String ZOOM_IN_BIG   = "icons/zoomin_big.png";
    /** Zoom in icon (small) */
    public static final String ZOOM_IN_SMALL   = "icons/zoomin_small.png";
    /** Zoom out icon (large) */
    public static final String ZOOM_OUT_BIG   = "icons/zoomout_big.png";
    /** Zoom out icon (small) */
    public static final String ZOOM_OUT_SMALL   = "icons/zoomout_small.png";
    /** Statistics icon (small) */
    public static final String STATISTICS_SMALL   = "icons/statistics_small.png";
    /** Statistics icon (large) */
    public static final String STATISTICS_BIG   = "icons/statistics_big.png";
    /** Backup icon (small) */
    public static final String BACKUP_SMALL   = "icons/backup_small.png";
    /** Backup icon (large) */
    public static final String BACKUP_BIG   = "icons/backup_big.png";    
    /** Restore icon (small) */
    public static final String RESTORE_SMALL   = "icons/restore_small.png";
    /** Restore icon (large) */
    public static final String RESTORE_BIG   = "icons/restore_big.png";    
    
    
}
