/*
 * Builds, once at class initialization, the texts and codes behind the help screens, all looked up
 * from string resources through AppState.context: titles, detail texts for two editions, short
 * summaries, variant code strings and image descriptions. Every table is a parallel array of 57
 * entries, so one index names one help topic in each of them. Group headings sit at indices 0, 7,
 * 45 and 56. The title tables mark those headings with a GROUP_TITLE prefix, while summaries,
 * variant codes and image descriptions leave them blank. A density-scaled padding and a plain
 * spacing value for layout are also kept here.
 */
package unnamed;

import android.util.TypedValue;

import com.velmefen.scorefastfree.R;

/**
 * Exposes only static members, so the class works as a shared table rather than an object to
 * build. Java runs the field initializers below top to bottom, in a single pass, on first access
 * to any member. If AppState.context is still null then, the first getResources or getString call
 * throws and the class fails with ExceptionInInitializerError; every later use then raises
 * NoClassDefFoundError. Texts are resolved in whatever locale the context has at that moment. They
 * stay as they are afterwards, since each array holds the String objects returned during that
 * pass.
 */
public final class HelpContent {

  // Constants for help display

  public static int dpPadding = (int) TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, AppState.baseUnit * 0.2f, AppState.context.getResources().getDisplayMetrics());
  /**
   * Stays a raw 8 with no density conversion, unlike dpPadding above. That field turns
   * AppState.baseUnit * 0.2 device-independent pixels into physical pixels through the display
   * metrics, then truncates with the int cast. For example, a baseUnit of 50 gives 10 dp, which
   * becomes 20 px on a screen of density 2.0. A baseUnit of 33 gives about 6.6 dp, which at
   * density 1.5 is about 9.9 px and is cut to 9, not rounded to 10. Both fields are non-final, so
   * any code can overwrite them after initialization.
   */
  public static int defaultSpacing = 8;

  // Texts - help titles

  public static final String[] helpTitlesPrimary = {
      "GROUP_TITLE" + AppState.context.getString(R.string.help_title_how_to)
          , AppState.context.getString(R.string.help_title_new_score)
          , AppState.context.getString(R.string.help_title_open_score)
          , AppState.context.getString(R.string.help_title_select_notation)
          , AppState.context.getString(R.string.help_title_help)
          , AppState.context.getString(R.string.help_title_preferences)
          , AppState.context.getString(R.string.help_title_about)
      , "GROUP_TITLE" + AppState.context.getString(R.string.help_title_options)
          , AppState.context.getString(R.string.help_title_option_notes)
          , AppState.context.getString(R.string.help_title_option_rests)
          , AppState.context.getString(R.string.help_title_option_dot)
          , AppState.context.getString(R.string.help_title_option_dynamics)
          , AppState.context.getString(R.string.help_title_option_remove_dynamics)
          , AppState.context.getString(R.string.help_title_option_tuplet)
          , AppState.context.getString(R.string.help_title_option_accidentals)
          , AppState.context.getString(R.string.help_title_option_ties)
          , AppState.context.getString(R.string.help_title_option_key_signature)
          , AppState.context.getString(R.string.help_title_option_time_signature)
          , AppState.context.getString(R.string.help_title_option_instrument)
          , AppState.context.getString(R.string.help_title_option_show_hide_instrument_name)
          , AppState.context.getString(R.string.help_title_option_add_delete_lyrics)
          , AppState.context.getString(R.string.help_title_option_add_delete_chords)
          , AppState.context.getString(R.string.help_title_option_tempo)
          , AppState.context.getString(R.string.help_title_option_title)
          , AppState.context.getString(R.string.help_title_option_final_bar_line)
          , AppState.context.getString(R.string.help_title_option_repeats)
      , AppState.context.getString(R.string.help_title_option_zooms)
          , AppState.context.getString(R.string.help_title_option_moves)
          , AppState.context.getString(R.string.help_title_option_play)
          , AppState.context.getString(R.string.help_title_option_save)
          , AppState.context.getString(R.string.help_title_option_share)
          , AppState.context.getString(R.string.help_title_option_delete)
          , AppState.context.getString(R.string.help_title_option_clear_score_selected)
      , AppState.context.getString(R.string.help_title_option_selection)
          , AppState.context.getString(R.string.help_title_option_paste)
          , AppState.context.getString(R.string.help_title_option_clear_option_selected)
          , AppState.context.getString(R.string.help_title_option_home)
      , AppState.context.getString(R.string.help_title_option_voices)
          , AppState.context.getString(R.string.help_title_option_voices_coloured)
          , AppState.context.getString(R.string.help_title_option_hidden_whole_bar_rests)
      , AppState.context.getString(R.string.help_title_option_undo_redo)
          , AppState.context.getString(R.string.help_title_option_display_as_pages)
          , AppState.context.getString(R.string.help_title_option_select_page)
          , AppState.context.getString(R.string.help_title_option_page_settings)
          , AppState.context.getString(R.string.help_title_option_print_pages)
      , "GROUP_TITLE" + AppState.context.getString(R.string.help_title_settings)
          , AppState.context.getString(R.string.help_title_setting_options)
          , AppState.context.getString(R.string.help_title_setting_full_screen)
          , AppState.context.getString(R.string.help_title_setting_new_score_defaults)
          , AppState.context.getString(R.string.help_title_setting_note_entry_audio)
          , AppState.context.getString(R.string.help_title_setting_languages)
          , AppState.context.getString(R.string.help_title_setting_note_names)
          , AppState.context.getString(R.string.help_title_setting_written_sounding)
          , AppState.context.getString(R.string.help_title_setting_first_time_help)
          , AppState.context.getString(R.string.help_title_setting_display_how_to_print)
          , AppState.context.getString(R.string.help_title_setting_collect_google_analytics)
      , "GROUP_TITLE" + AppState.context.getString(R.string.help_title_limitations)};


  /**
   * Resolves the same resource ids in the same order as helpTitlesPrimary, so the two arrays hold
   * equal text at every index; only the source indentation differs. Headings are recognised by
   * content, not layout. Exactly the entries at 0, 7, 45 and 56 start with the eleven-character
   * GROUP_TITLE marker, joined to the localized title with no separator. In helpTitlesPrimary the
   * zooms, selection, voices and undo/redo rows are indented like headings but carry no marker, so
   * they are ordinary topics at 26, 33, 37 and 40. A topic added here needs a matching insert at
   * the same index in every other table.
   */
  public static final String[] helpTitlesSecondary = {
      "GROUP_TITLE" + AppState.context.getString(R.string.help_title_how_to)
      , AppState.context.getString(R.string.help_title_new_score)
      , AppState.context.getString(R.string.help_title_open_score)
      , AppState.context.getString(R.string.help_title_select_notation)
      , AppState.context.getString(R.string.help_title_help)
      , AppState.context.getString(R.string.help_title_preferences)
      , AppState.context.getString(R.string.help_title_about)
      , "GROUP_TITLE" + AppState.context.getString(R.string.help_title_options)
      , AppState.context.getString(R.string.help_title_option_notes)
      , AppState.context.getString(R.string.help_title_option_rests)
      , AppState.context.getString(R.string.help_title_option_dot)
      , AppState.context.getString(R.string.help_title_option_dynamics)
      , AppState.context.getString(R.string.help_title_option_remove_dynamics)
      , AppState.context.getString(R.string.help_title_option_tuplet)
      , AppState.context.getString(R.string.help_title_option_accidentals)
      , AppState.context.getString(R.string.help_title_option_ties)
      , AppState.context.getString(R.string.help_title_option_key_signature)
      , AppState.context.getString(R.string.help_title_option_time_signature)
      , AppState.context.getString(R.string.help_title_option_instrument)
      , AppState.context.getString(R.string.help_title_option_show_hide_instrument_name)
      , AppState.context.getString(R.string.help_title_option_add_delete_lyrics)
      , AppState.context.getString(R.string.help_title_option_add_delete_chords)
      , AppState.context.getString(R.string.help_title_option_tempo)
      , AppState.context.getString(R.string.help_title_option_title)
      , AppState.context.getString(R.string.help_title_option_final_bar_line)
      , AppState.context.getString(R.string.help_title_option_repeats)
      , AppState.context.getString(R.string.help_title_option_zooms)
      , AppState.context.getString(R.string.help_title_option_moves)
      , AppState.context.getString(R.string.help_title_option_play)
      , AppState.context.getString(R.string.help_title_option_save)
      , AppState.context.getString(R.string.help_title_option_share)
      , AppState.context.getString(R.string.help_title_option_delete)
      , AppState.context.getString(R.string.help_title_option_clear_score_selected)
      , AppState.context.getString(R.string.help_title_option_selection)
      , AppState.context.getString(R.string.help_title_option_paste)
      , AppState.context.getString(R.string.help_title_option_clear_option_selected)
      , AppState.context.getString(R.string.help_title_option_home)
      , AppState.context.getString(R.string.help_title_option_voices)
      , AppState.context.getString(R.string.help_title_option_voices_coloured)
      , AppState.context.getString(R.string.help_title_option_hidden_whole_bar_rests)
      , AppState.context.getString(R.string.help_title_option_undo_redo)
      , AppState.context.getString(R.string.help_title_option_display_as_pages)
      , AppState.context.getString(R.string.help_title_option_select_page)
      , AppState.context.getString(R.string.help_title_option_page_settings)
      , AppState.context.getString(R.string.help_title_option_print_pages)
      , "GROUP_TITLE" + AppState.context.getString(R.string.help_title_settings)
      , AppState.context.getString(R.string.help_title_setting_options)
      , AppState.context.getString(R.string.help_title_setting_full_screen)
      , AppState.context.getString(R.string.help_title_setting_new_score_defaults)
      , AppState.context.getString(R.string.help_title_setting_note_entry_audio)
      , AppState.context.getString(R.string.help_title_setting_languages)
      , AppState.context.getString(R.string.help_title_setting_note_names)
      , AppState.context.getString(R.string.help_title_setting_written_sounding)
      , AppState.context.getString(R.string.help_title_setting_first_time_help)
      , AppState.context.getString(R.string.help_title_setting_display_how_to_print)
      , AppState.context.getString(R.string.help_title_setting_collect_google_analytics)
      , "GROUP_TITLE" + AppState.context.getString(R.string.help_title_limitations)
  };

  // Texts - help details

  public static final String[] helpDetailsFree = {
      AppState.context.getString(R.string.help_default_detail_free)
      , AppState.context.getString(R.string.help_detail_new_score_free)
      , AppState.context.getString(R.string.help_detail_open_score_free)
      , AppState.context.getString(R.string.help_detail_select_notation)
      , AppState.context.getString(R.string.help_detail_help)
      , AppState.context.getString(R.string.help_detail_preferences)
      , AppState.context.getString(R.string.help_detail_about)
      , AppState.context.getString(R.string.help_detail_options)
      , AppState.context.getString(R.string.help_detail_option_notes_free)
      , AppState.context.getString(R.string.help_detail_option_rests_free)
      , AppState.context.getString(R.string.help_detail_option_dot)
      , AppState.context.getString(R.string.help_detail_option_dynamics_free)
      , AppState.context.getString(R.string.help_detail_option_remove_dynamics_free)
      , AppState.context.getString(R.string.help_detail_option_tuplet_free)
      , AppState.context.getString(R.string.help_detail_option_accidentals_free)
      , AppState.context.getString(R.string.help_detail_option_ties)
      , AppState.context.getString(R.string.help_detail_option_key_signature_free)
      , AppState.context.getString(R.string.help_detail_option_time_signature_free)
      , AppState.context.getString(R.string.help_detail_option_instrument_free)
      , AppState.context.getString(R.string.help_detail_option_show_hide_instrument_name_free)
      , AppState.context.getString(R.string.help_detail_option_add_delete_lyrics_free)
      , AppState.context.getString(R.string.help_detail_option_add_delete_chords_free)
      , AppState.context.getString(R.string.help_detail_option_tempo_free)
      , AppState.context.getString(R.string.help_detail_option_title_free)
      , AppState.context.getString(R.string.help_detail_option_final_bar_line)
      , AppState.context.getString(R.string.help_detail_option_repeats)
      , AppState.context.getString(R.string.help_detail_option_zooms_free)
      , AppState.context.getString(R.string.help_detail_option_moves_free)
      , AppState.context.getString(R.string.help_detail_option_play)
      , AppState.context.getString(R.string.help_detail_option_save_free)
      , AppState.context.getString(R.string.help_detail_option_share_free)
      , AppState.context.getString(R.string.help_detail_option_delete)
      , AppState.context.getString(R.string.help_detail_option_clear_score_selected)
      , AppState.context.getString(R.string.help_detail_option_selection_free)
      , AppState.context.getString(R.string.help_detail_option_paste_free)
      , AppState.context.getString(R.string.help_detail_option_clear_option_selected)
      , AppState.context.getString(R.string.help_detail_option_home)
      , AppState.context.getString(R.string.help_detail_option_voices_free)
      , AppState.context.getString(R.string.help_detail_option_voices_coloured_free)
      , AppState.context.getString(R.string.help_detail_option_hidden_whole_bar_rests_free)
      , AppState.context.getString(R.string.help_detail_option_undo_redo_free)
      , AppState.context.getString(R.string.help_detail_option_display_as_pages_free)
      , AppState.context.getString(R.string.help_detail_option_select_page_free)
      , AppState.context.getString(R.string.help_detail_option_page_settings_free)
      , AppState.context.getString(R.string.help_detail_option_print_pages_free)

      , AppState.context.getString(R.string.help_detail_settings)
      , AppState.context.getString(R.string.help_detail_setting_options)
      , AppState.context.getString(R.string.help_detail_setting_full_screen)
      , AppState.context.getString(R.string.help_detail_setting_new_score_defaults)
      , AppState.context.getString(R.string.help_detail_setting_note_entry_audio)
      , AppState.context.getString(R.string.help_detail_setting_languages)
      , AppState.context.getString(R.string.help_detail_setting_note_names)
      , AppState.context.getString(R.string.help_detail_setting_written_sounding_free)
      , AppState.context.getString(R.string.help_detail_setting_first_time_help)
      , AppState.context.getString(R.string.help_detail_setting_display_how_to_print_free)
      , AppState.context.getString(R.string.help_detail_setting_collect_google_analytics)
      , AppState.context.getString(R.string.help_limitations_free)
  };

  /**
   * Pairs with helpDetailsFree index for index; each entry is the long text for the topic whose
   * title sits at that index in the title tables. Unlike the summaries, the heading rows are not
   * blank here. Index 0 holds the default detail, and 7, 45 and 56 hold the options, settings and
   * limitations texts. Of the 57 entries, 34 use an edition-specific resource ending in _pro, and
   * the other 23 point to the same shared resource as helpDetailsFree. For example, index 10
   * resolves help_detail_option_dot in both, while index 8 resolves help_detail_option_notes_pro
   * here and help_detail_option_notes_free there.
   */
  public static final String[] helpDetailsPro = {
      AppState.context.getString(R.string.help_default_detail_pro)
      , AppState.context.getString(R.string.help_detail_new_score_pro)
      , AppState.context.getString(R.string.help_detail_open_score_pro)
      , AppState.context.getString(R.string.help_detail_select_notation)
      , AppState.context.getString(R.string.help_detail_help)
      , AppState.context.getString(R.string.help_detail_preferences)
      , AppState.context.getString(R.string.help_detail_about)
      , AppState.context.getString(R.string.help_detail_options)
      , AppState.context.getString(R.string.help_detail_option_notes_pro)
      , AppState.context.getString(R.string.help_detail_option_rests_pro)
      , AppState.context.getString(R.string.help_detail_option_dot)
      , AppState.context.getString(R.string.help_detail_option_dynamics_pro)
      , AppState.context.getString(R.string.help_detail_option_remove_dynamics_pro)
      , AppState.context.getString(R.string.help_detail_option_tuplet_pro)
      , AppState.context.getString(R.string.help_detail_option_accidentals_pro)
      , AppState.context.getString(R.string.help_detail_option_ties)
      , AppState.context.getString(R.string.help_detail_option_key_signature_pro)
      , AppState.context.getString(R.string.help_detail_option_time_signature_pro)
      , AppState.context.getString(R.string.help_detail_option_instrument_pro)
      , AppState.context.getString(R.string.help_detail_option_show_hide_instrument_name_pro)
      , AppState.context.getString(R.string.help_detail_option_add_delete_lyrics_pro)
      , AppState.context.getString(R.string.help_detail_option_add_delete_chords_pro)
      , AppState.context.getString(R.string.help_detail_option_tempo_pro)
      , AppState.context.getString(R.string.help_detail_option_title_pro)
      , AppState.context.getString(R.string.help_detail_option_final_bar_line)
      , AppState.context.getString(R.string.help_detail_option_repeats)
      , AppState.context.getString(R.string.help_detail_option_zooms_pro)
      , AppState.context.getString(R.string.help_detail_option_moves_pro)
      , AppState.context.getString(R.string.help_detail_option_play)
      , AppState.context.getString(R.string.help_detail_option_save_pro)
      , AppState.context.getString(R.string.help_detail_option_share_pro)
      , AppState.context.getString(R.string.help_detail_option_delete)
      , AppState.context.getString(R.string.help_detail_option_clear_score_selected)
      , AppState.context.getString(R.string.help_detail_option_selection_pro)
      , AppState.context.getString(R.string.help_detail_option_paste_pro)
      , AppState.context.getString(R.string.help_detail_option_clear_option_selected)
      , AppState.context.getString(R.string.help_detail_option_home)
      , AppState.context.getString(R.string.help_detail_option_voices_pro)
      , AppState.context.getString(R.string.help_detail_option_voices_coloured_pro)
      , AppState.context.getString(R.string.help_detail_option_hidden_whole_bar_rests_pro)
      , AppState.context.getString(R.string.help_detail_option_undo_redo_pro)
      , AppState.context.getString(R.string.help_detail_option_display_as_pages_pro)
      , AppState.context.getString(R.string.help_detail_option_select_page_pro)
      , AppState.context.getString(R.string.help_detail_option_page_settings_pro)
      , AppState.context.getString(R.string.help_detail_option_print_pages_pro)

      , AppState.context.getString(R.string.help_detail_settings)
      , AppState.context.getString(R.string.help_detail_setting_options)
      , AppState.context.getString(R.string.help_detail_setting_full_screen)
      , AppState.context.getString(R.string.help_detail_setting_new_score_defaults)
      , AppState.context.getString(R.string.help_detail_setting_note_entry_audio)
      , AppState.context.getString(R.string.help_detail_setting_languages)
      , AppState.context.getString(R.string.help_detail_setting_note_names)
      , AppState.context.getString(R.string.help_detail_setting_written_sounding_pro)
      , AppState.context.getString(R.string.help_detail_setting_first_time_help)
      , AppState.context.getString(R.string.help_detail_setting_display_how_to_print_pro)
      , AppState.context.getString(R.string.help_detail_setting_collect_google_analytics)
      , AppState.context.getString(R.string.help_limitations_pro)
  };

  /**
   * Gives each topic a short summary, indexed like the title tables; for example, index 8 resolves
   * help_detail_summary_option_notes to go with the notes title. The four heading rows, 0, 7, 45
   * and 56, hold empty strings instead of resources, and every other index holds a summary. That
   * makes 6 summaries under the first heading, 37 under options and 10 under settings, with none
   * after the limitations heading. Position alone links this array to the others. Removing or
   * adding one of the empty slots would therefore shift every later summary onto the wrong topic.
   */
  public static final String[] helpSummariesPrimary = {
      ""
      , AppState.context.getString(R.string.help_detail_summary_new_score)
      , AppState.context.getString(R.string.help_detail_summary_open_score)
      , AppState.context.getString(R.string.help_detail_summary_select_notation)
      , AppState.context.getString(R.string.help_detail_summary_help)
      , AppState.context.getString(R.string.help_detail_summary_preferences)
      , AppState.context.getString(R.string.help_detail_summary_about)
      , ""
      , AppState.context.getString(R.string.help_detail_summary_option_notes)
      , AppState.context.getString(R.string.help_detail_summary_option_rests)
      , AppState.context.getString(R.string.help_detail_summary_option_dot)
      , AppState.context.getString(R.string.help_detail_summary_option_dynamics)
      , AppState.context.getString(R.string.help_detail_summary_option_remove_dynamics)
      , AppState.context.getString(R.string.help_detail_summary_option_tuplet)
      , AppState.context.getString(R.string.help_detail_summary_option_accidentals)
      , AppState.context.getString(R.string.help_detail_summary_option_ties)
      , AppState.context.getString(R.string.help_detail_summary_option_key_signature)
      , AppState.context.getString(R.string.help_detail_summary_option_time_signature)
      , AppState.context.getString(R.string.help_detail_summary_option_instrument)
      , AppState.context.getString(R.string.help_detail_summary_option_show_hide_instrument_name)
      , AppState.context.getString(R.string.help_detail_summary_option_add_delete_lyrics)
      , AppState.context.getString(R.string.help_detail_summary_option_add_delete_chords)
      , AppState.context.getString(R.string.help_detail_summary_option_tempo)
      , AppState.context.getString(R.string.help_detail_summary_option_title)
      , AppState.context.getString(R.string.help_detail_summary_option_final_bar_line)
      , AppState.context.getString(R.string.help_detail_summary_option_repeats)
      , AppState.context.getString(R.string.help_detail_summary_option_zooms)
      , AppState.context.getString(R.string.help_detail_summary_option_moves)
      , AppState.context.getString(R.string.help_detail_summary_option_play)
      , AppState.context.getString(R.string.help_detail_summary_option_save)
      , AppState.context.getString(R.string.help_detail_summary_option_share)
      , AppState.context.getString(R.string.help_detail_summary_option_delete)
      , AppState.context.getString(R.string.help_detail_summary_option_clear_score_selected)
      , AppState.context.getString(R.string.help_detail_summary_option_selection)
      , AppState.context.getString(R.string.help_detail_summary_option_paste)
      , AppState.context.getString(R.string.help_detail_summary_option_clear_option_selected)
      , AppState.context.getString(R.string.help_detail_summary_option_home)
      , AppState.context.getString(R.string.help_detail_summary_option_voices)
      , AppState.context.getString(R.string.help_detail_summary_option_voices_coloured)
      , AppState.context.getString(R.string.help_detail_summary_option_hidden_whole_bar_rests)
      , AppState.context.getString(R.string.help_detail_summary_option_undo_redo)
      , AppState.context.getString(R.string.help_detail_summary_option_display_as_pages)
      , AppState.context.getString(R.string.help_detail_summary_option_select_page)
      , AppState.context.getString(R.string.help_detail_summary_option_page_settings)
      , AppState.context.getString(R.string.help_detail_summary_option_print_pages)

      , ""
      , AppState.context.getString(R.string.help_detail_summary_setting_options)
      , AppState.context.getString(R.string.help_detail_summary_setting_full_screen)
      , AppState.context.getString(R.string.help_detail_summary_setting_new_score_defaults)
      , AppState.context.getString(R.string.help_detail_summary_setting_note_entry_audio)
      , AppState.context.getString(R.string.help_detail_summary_setting_languages)
      , AppState.context.getString(R.string.help_detail_summary_setting_note_names)
      , AppState.context.getString(R.string.help_detail_summary_setting_written_sounding)
      , AppState.context.getString(R.string.help_detail_summary_setting_first_time_help)
      , AppState.context.getString(R.string.help_detail_summary_setting_display_how_to_print)
      , AppState.context.getString(R.string.help_detail_summary_setting_collect_google_analytics)
      , ""
  };

  /**
   * Repeats helpSummariesPrimary entry for entry, with the same resource ids, the same empty
   * strings at 0, 7, 45 and 56 and the same length of 57. Either array therefore returns identical
   * text for a given index. The two are still separate array objects. Replacing an element in one
   * at run time leaves the other unchanged, and a summary resource id has to be edited in both
   * places to keep them equal.
   */
  public static final String[] helpSummariesSecondary = {
      ""
      , AppState.context.getString(R.string.help_detail_summary_new_score)
      , AppState.context.getString(R.string.help_detail_summary_open_score)
      , AppState.context.getString(R.string.help_detail_summary_select_notation)
      , AppState.context.getString(R.string.help_detail_summary_help)
      , AppState.context.getString(R.string.help_detail_summary_preferences)
      , AppState.context.getString(R.string.help_detail_summary_about)
      , ""
      , AppState.context.getString(R.string.help_detail_summary_option_notes)
      , AppState.context.getString(R.string.help_detail_summary_option_rests)
      , AppState.context.getString(R.string.help_detail_summary_option_dot)
      , AppState.context.getString(R.string.help_detail_summary_option_dynamics)
      , AppState.context.getString(R.string.help_detail_summary_option_remove_dynamics)
      , AppState.context.getString(R.string.help_detail_summary_option_tuplet)
      , AppState.context.getString(R.string.help_detail_summary_option_accidentals)
      , AppState.context.getString(R.string.help_detail_summary_option_ties)
      , AppState.context.getString(R.string.help_detail_summary_option_key_signature)
      , AppState.context.getString(R.string.help_detail_summary_option_time_signature)
      , AppState.context.getString(R.string.help_detail_summary_option_instrument)
      , AppState.context.getString(R.string.help_detail_summary_option_show_hide_instrument_name)
      , AppState.context.getString(R.string.help_detail_summary_option_add_delete_lyrics)
      , AppState.context.getString(R.string.help_detail_summary_option_add_delete_chords)
      , AppState.context.getString(R.string.help_detail_summary_option_tempo)
      , AppState.context.getString(R.string.help_detail_summary_option_title)
      , AppState.context.getString(R.string.help_detail_summary_option_final_bar_line)
      , AppState.context.getString(R.string.help_detail_summary_option_repeats)
      , AppState.context.getString(R.string.help_detail_summary_option_zooms)
      , AppState.context.getString(R.string.help_detail_summary_option_moves)
      , AppState.context.getString(R.string.help_detail_summary_option_play)
      , AppState.context.getString(R.string.help_detail_summary_option_save)
      , AppState.context.getString(R.string.help_detail_summary_option_share)
      , AppState.context.getString(R.string.help_detail_summary_option_delete)
      , AppState.context.getString(R.string.help_detail_summary_option_clear_score_selected)
      , AppState.context.getString(R.string.help_detail_summary_option_selection)
      , AppState.context.getString(R.string.help_detail_summary_option_paste)
      , AppState.context.getString(R.string.help_detail_summary_option_clear_option_selected)
      , AppState.context.getString(R.string.help_detail_summary_option_home)
      , AppState.context.getString(R.string.help_detail_summary_option_voices)
      , AppState.context.getString(R.string.help_detail_summary_option_voices_coloured)
      , AppState.context.getString(R.string.help_detail_summary_option_hidden_whole_bar_rests)
      , AppState.context.getString(R.string.help_detail_summary_option_undo_redo)
      , AppState.context.getString(R.string.help_detail_summary_option_display_as_pages)
      , AppState.context.getString(R.string.help_detail_summary_option_select_page)
      , AppState.context.getString(R.string.help_detail_summary_option_page_settings)
      , AppState.context.getString(R.string.help_detail_summary_option_print_pages)

      , ""
      , AppState.context.getString(R.string.help_detail_summary_setting_options)
      , AppState.context.getString(R.string.help_detail_summary_setting_full_screen)
      , AppState.context.getString(R.string.help_detail_summary_setting_new_score_defaults)
      , AppState.context.getString(R.string.help_detail_summary_setting_note_entry_audio)
      , AppState.context.getString(R.string.help_detail_summary_setting_languages)
      , AppState.context.getString(R.string.help_detail_summary_setting_note_names)
      , AppState.context.getString(R.string.help_detail_summary_setting_written_sounding)
      , AppState.context.getString(R.string.help_detail_summary_setting_first_time_help)
      , AppState.context.getString(R.string.help_detail_summary_setting_display_how_to_print)
      , AppState.context.getString(R.string.help_detail_summary_setting_collect_google_analytics)
      , ""
  };

  /**
   * Holds a code string only for the option topics, indices 8 through 44. The eight entries before
   * them are empty, covering the first group and the options heading, and so are the twelve after
   * them, covering the settings heading, its ten topics and the limitations row. Each code is NV
   * followed by an even count of hyphen-separated numbers, from 2 up to 16, read as pairs whose
   * first number repeats in every pair. For example, index 9 holds seven pairs that all start with
   * 500 and end with 501 through 507, while index 10 holds the single pair 995 and 995.
   */
  public static final String[] helpVariantCodes = { "", "", "", "", "", "", "", ""
      , "NV-0-1-0-2-0-3-0-4-0-5-0-6-0-7"
      , "NV-500-501-500-502-500-503-500-504-500-505-500-506-500-507"
      , "NV-995-995", "NV-10800-10801-10800-10802-10800-10803-10800-10804-10800-10805-10800-10806-10800-10807-10800-10808", "NV-10898-10898"
      , "NV-300-300", "NV-10900-10901-10900-10902-10900-10903-10900-10904-10900-10905"
      , "NV-10502-10502-10502-10503", "NV-10199-10199", "NV-10299-10299", "NV-10602-10602", "NV-10602-10603"
      , "NV-10460-10461-10460-10462", "NV-10470-10471-10470-10472", "NV-10405-10405", "NV-10450-10450"
      , "NV-10340-10342-10340-10341", "NV-10310-10314-10310-10316-10310-10315"
      , "NV-10920-10922-10920-10923-10920-10921-10920-10924", "NV-10930-10931-10930-10932-10930-10933-10930-10934"
      , "NV-10940-10941-10940-10942-10940-10943-10940-10944-10940-10945-10940-10946", "NV-10950-10951-10950-10952-10950-10953", "NV-10955-10956-10955-10957", "NV-10960-10960"
      , "NV-10970-10970", "NV-10980-10980", "NV-10981-10981", "NV-10971-10971", "NV-10985-10985"
      , "NV-590-591-590-592-590-593-590-594", "NV-599-598-599-597", "NV-521-523-521-524", "NV-10965-10966-10965-10967", "NV-10990-10991-10990-10992", "NV-10993-10994-10993-10995-10993-10996"
      , "NV-10997-10997", "NV-10998-10998"
      , "", "", "", "", "", "", "", "", "", "", "", ""
  };

  /**
   * Matches helpVariantCodes at every index except four, where it keeps only a leading part of the
   * longer code. Index 8 stops after five pairs, 0-1 through 0-5, instead of seven. Index 9
   * likewise stops at 500-505 instead of 500-507. Index 27 keeps two of its four pairs, ending at
   * 10932, and index 29 keeps two of three, ending at 10952. Every code here is either equal to or
   * a prefix of its long counterpart. The blank slots at 0 to 7 and 45 to 56 are also the same, so
   * the two arrays stay aligned at every index.
   */
  public static final String[] helpVariantCodesShort = { "", "", "", "", "", "", "", ""
      , "NV-0-1-0-2-0-3-0-4-0-5"
      , "NV-500-501-500-502-500-503-500-504-500-505"
      , "NV-995-995", "NV-10800-10801-10800-10802-10800-10803-10800-10804-10800-10805-10800-10806-10800-10807-10800-10808", "NV-10898-10898"
      , "NV-300-300", "NV-10900-10901-10900-10902-10900-10903-10900-10904-10900-10905"
      , "NV-10502-10502-10502-10503", "NV-10199-10199", "NV-10299-10299", "NV-10602-10602", "NV-10602-10603"
      , "NV-10460-10461-10460-10462", "NV-10470-10471-10470-10472", "NV-10405-10405", "NV-10450-10450"
      , "NV-10340-10342-10340-10341", "NV-10310-10314-10310-10316-10310-10315"
      , "NV-10920-10922-10920-10923-10920-10921-10920-10924", "NV-10930-10931-10930-10932"
      , "NV-10940-10941-10940-10942-10940-10943-10940-10944-10940-10945-10940-10946", "NV-10950-10951-10950-10952", "NV-10955-10956-10955-10957", "NV-10960-10960"
      , "NV-10970-10970", "NV-10980-10980", "NV-10981-10981", "NV-10971-10971", "NV-10985-10985"
      , "NV-590-591-590-592-590-593-590-594", "NV-599-598-599-597", "NV-521-523-521-524", "NV-10965-10966-10965-10967", "NV-10990-10991-10990-10992", "NV-10993-10994-10993-10995-10993-10996"
      , "NV-10997-10997", "NV-10998-10998"
      , "", "", "", "", "", "", "", "", "", "", "", ""
  };

  /**
   * Supplies an image description for each option topic and nothing for the others: indices 0 to 7
   * and 45 to 56 are empty, and 8 to 44 resolve one resource each. That span is exactly the one
   * with a non-empty code in helpVariantCodes and helpVariantCodesShort. A topic with a code
   * therefore always has a description at the same index, and vice versa. For example, index 44
   * pairs help_detail_image_description_option_print_pages with the code NV-10998-10998. Keeping
   * the blank runs at eight and twelve entries is what holds the total at 57.
   */
  public static final String[] helpImageDescriptions = {
      "", "", "", "", "", "", "", ""
      , AppState.context.getString(R.string.help_detail_image_description_option_notes)
      , AppState.context.getString(R.string.help_detail_image_description_option_rests)
      , AppState.context.getString(R.string.help_detail_image_description_option_dot)
      , AppState.context.getString(R.string.help_detail_image_description_option_dynamics)
      , AppState.context.getString(R.string.help_detail_image_description_option_remove_dynamics)
      , AppState.context.getString(R.string.help_detail_image_description_option_tuplet)
      , AppState.context.getString(R.string.help_detail_image_description_option_accidentals)
      , AppState.context.getString(R.string.help_detail_image_description_option_ties)
      , AppState.context.getString(R.string.help_detail_image_description_option_key_signature)
      , AppState.context.getString(R.string.help_detail_image_description_option_time_signature)
      , AppState.context.getString(R.string.help_detail_image_description_option_instrument)
      , AppState.context.getString(R.string.help_detail_image_description_option_show_hide_instrument_name)
      , AppState.context.getString(R.string.help_detail_image_description_option_add_delete_lyrics)
      , AppState.context.getString(R.string.help_detail_image_description_option_add_delete_chords)
      , AppState.context.getString(R.string.help_detail_image_description_option_tempo)
      , AppState.context.getString(R.string.help_detail_image_description_option_title)
      , AppState.context.getString(R.string.help_detail_image_description_option_final_bar_line)
      , AppState.context.getString(R.string.help_detail_image_description_option_repeats)
      , AppState.context.getString(R.string.help_detail_image_description_option_zooms)
      , AppState.context.getString(R.string.help_detail_image_description_option_moves)
      , AppState.context.getString(R.string.help_detail_image_description_option_play)
      , AppState.context.getString(R.string.help_detail_image_description_option_save)
      , AppState.context.getString(R.string.help_detail_image_description_option_share)
      , AppState.context.getString(R.string.help_detail_image_description_option_delete)
      , AppState.context.getString(R.string.help_detail_image_description_option_clear_score_selected)
      , AppState.context.getString(R.string.help_detail_image_description_option_selection)
      , AppState.context.getString(R.string.help_detail_image_description_option_paste)
      , AppState.context.getString(R.string.help_detail_image_description_option_clear_option_selected)
      , AppState.context.getString(R.string.help_detail_image_description_option_home)
      , AppState.context.getString(R.string.help_detail_image_description_option_voices)
      , AppState.context.getString(R.string.help_detail_image_description_option_voices_coloured)
      , AppState.context.getString(R.string.help_detail_image_description_option_hidden_whole_bar_rests)
      , AppState.context.getString(R.string.help_detail_image_description_option_undo_redo)
      , AppState.context.getString(R.string.help_detail_image_description_option_display_as_pages)
      , AppState.context.getString(R.string.help_detail_image_description_option_select_page)
      , AppState.context.getString(R.string.help_detail_image_description_option_page_settings)
      , AppState.context.getString(R.string.help_detail_image_description_option_print_pages)
      , "", "", "", "", "", "", "", "", "", "", "", ""
  };

  /**
   * Resolves the same 37 description resources in the same order as helpImageDescriptions, with
   * the same eight leading and twelve trailing empty strings. The two arrays therefore yield equal
   * text at each of their 57 indices. As with the title and summary pairs, they are distinct
   * arrays. A resource id changed in one is not reflected in the other unless it is edited there
   * too.
   */
  public static final String[] helpImageDescriptionsSecondary = {
      "", "", "", "", "", "", "", ""
      , AppState.context.getString(R.string.help_detail_image_description_option_notes)
      , AppState.context.getString(R.string.help_detail_image_description_option_rests)
      , AppState.context.getString(R.string.help_detail_image_description_option_dot)
      , AppState.context.getString(R.string.help_detail_image_description_option_dynamics)
      , AppState.context.getString(R.string.help_detail_image_description_option_remove_dynamics)
      , AppState.context.getString(R.string.help_detail_image_description_option_tuplet)
      , AppState.context.getString(R.string.help_detail_image_description_option_accidentals)
      , AppState.context.getString(R.string.help_detail_image_description_option_ties)
      , AppState.context.getString(R.string.help_detail_image_description_option_key_signature)
      , AppState.context.getString(R.string.help_detail_image_description_option_time_signature)
      , AppState.context.getString(R.string.help_detail_image_description_option_instrument)
      , AppState.context.getString(R.string.help_detail_image_description_option_show_hide_instrument_name)
      , AppState.context.getString(R.string.help_detail_image_description_option_add_delete_lyrics)
      , AppState.context.getString(R.string.help_detail_image_description_option_add_delete_chords)
      , AppState.context.getString(R.string.help_detail_image_description_option_tempo)
      , AppState.context.getString(R.string.help_detail_image_description_option_title)
      , AppState.context.getString(R.string.help_detail_image_description_option_final_bar_line)
      , AppState.context.getString(R.string.help_detail_image_description_option_repeats)
      , AppState.context.getString(R.string.help_detail_image_description_option_zooms)
      , AppState.context.getString(R.string.help_detail_image_description_option_moves)
      , AppState.context.getString(R.string.help_detail_image_description_option_play)
      , AppState.context.getString(R.string.help_detail_image_description_option_save)
      , AppState.context.getString(R.string.help_detail_image_description_option_share)
      , AppState.context.getString(R.string.help_detail_image_description_option_delete)
      , AppState.context.getString(R.string.help_detail_image_description_option_clear_score_selected)
      , AppState.context.getString(R.string.help_detail_image_description_option_selection)
      , AppState.context.getString(R.string.help_detail_image_description_option_paste)
      , AppState.context.getString(R.string.help_detail_image_description_option_clear_option_selected)
      , AppState.context.getString(R.string.help_detail_image_description_option_home)
      , AppState.context.getString(R.string.help_detail_image_description_option_voices)
      , AppState.context.getString(R.string.help_detail_image_description_option_voices_coloured)
      , AppState.context.getString(R.string.help_detail_image_description_option_hidden_whole_bar_rests)
      , AppState.context.getString(R.string.help_detail_image_description_option_undo_redo)
      , AppState.context.getString(R.string.help_detail_image_description_option_display_as_pages)
      , AppState.context.getString(R.string.help_detail_image_description_option_select_page)
      , AppState.context.getString(R.string.help_detail_image_description_option_page_settings)
      , AppState.context.getString(R.string.help_detail_image_description_option_print_pages)
      , "", "", "", "", "", "", "", "", "", "", "", ""
  };
}
