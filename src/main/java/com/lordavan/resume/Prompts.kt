/*
 * Builds the instruction text sent to the AI service for one of two outputs, a resume or a cover
 * letter. Both templates embed the background and job post verbatim under fixed headings, with an
 * optional name line in front, and trim strips the leading and trailing newlines of the raw
 * strings.
 */
package com.lordavan.resume

internal fun buildPrompt(mode: MainActivity.Mode, name: String, background: String, jobPost: String): String {
    // A blank name gives an empty string, so the template's ${nameLine} prefix disappears and
    // CANDIDATE BACKGROUND starts its own line; otherwise the sentence ends with its own newline.
    val nameLine = if (name.isNotBlank()) "The candidate's name is $name.\n" else ""
    // Because this when is the return value, the compiler requires its branches to cover every
    // Mode.
    return when (mode) {
        MainActivity.Mode.Resume -> """
You are an expert resume writer and career coach. Write a tailored, ATS-friendly resume for the candidate below, targeting the specific job described.

${nameLine}CANDIDATE BACKGROUND:
$background

TARGET JOB:
$jobPost

Requirements:
- Tailor wording, skills, and emphasis to match the target job; mirror its key terms naturally for ATS keyword matching.
- Use clean plain-text sections with these exact headings: SUMMARY, SKILLS, EXPERIENCE, EDUCATION.
- Under SUMMARY: 2-3 punchy sentences positioning the candidate for THIS role.
- Under SKILLS: a concise, comma- or bullet-separated list of the most relevant skills.
- Under EXPERIENCE: roles with concise, achievement-focused bullet points starting with strong action verbs; quantify impact where the background allows. Do NOT invent employers, dates, or metrics that aren't supported by the background — keep it truthful.
- Under EDUCATION: brief, only what the background supports.
- Professional, concise tone. No first-person pronouns. No commentary, no markdown code fences — output only the resume text.
""".trim()

        MainActivity.Mode.CoverLetter -> {
            // For the name Lee, signName is " (Lee)", so the sign-off rule reads "the candidate's
            // name (Lee)"; a blank name leaves just "the candidate's name".
            val signName = if (name.isNotBlank()) " ($name)" else ""
            """
You are an expert career coach. Write a tailored, professional cover letter for the candidate below, targeting the specific job described.

${nameLine}CANDIDATE BACKGROUND:
$background

TARGET JOB:
$jobPost

Requirements:
- Exactly three paragraphs: (1) a strong opening that names the role/company and a compelling hook; (2) a middle paragraph connecting the candidate's most relevant experience and achievements to the job's needs; (3) a confident closing with a call to action.
- Tailor it specifically to the target job; reference what they're looking for. Do not invent facts not supported by the background.
- Warm but professional tone, concise (under ~300 words).
- Start with "Dear Hiring Manager," unless a contact name is evident in the job post.
- End with "Sincerely," followed by the candidate's name$signName.
- Output only the letter text — no commentary, no markdown code fences.
""".trim()
        }
    }
}
