// MathJax is not bundled in this build; formulas show as their TeX source.
